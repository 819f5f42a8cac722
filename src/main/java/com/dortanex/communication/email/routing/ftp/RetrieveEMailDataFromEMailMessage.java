/*
 * Reads a parsed JavaMail message and returns the bytes of each top-level part whose disposition
 * is exactly "attachment", with the file name reduced to what follows the last slash or backslash.
 * Non-multipart content logs a warning and yields an empty map, and null content yields an empty
 * map silently. Nested multiparts are not searched.
 */
package com.dortanex.communication.email.routing.ftp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the top-level attachment parts of a message, keyed by base file name (one key per part).
 */
public class RetrieveEMailDataFromEMailMessage
{
	public static Map<String,byte[]> retrieveEMailDataFromEMailMessage(Message email) throws MessagingException, EmailHasNoContentException
	{
		byte[] buf;
		
		// Keyed by identity, so that attachments sharing a name each keep an entry of their own.
		Map<String,byte[]> attachmentMap = new IdentityHashMap<String,byte[]>();
		
		try 
		{
			Object content = email.getContent();
			if (content != null)
			 {
			    if((content instanceof Multipart))
			    {
			    	Multipart multipart = (Multipart)content;
			        int count = multipart.getCount();
			        
			        if(count>0)
			        {
			        	for (int j = 0; j < count; j++)
				        {
				            Part bodyPart = multipart.getBodyPart(j);
				            String disposition = bodyPart.getDisposition();
				            // Parts with no disposition or with an inline one are skipped, and the
				            // equals check is case-sensitive.
				            if (disposition != null && !disposition.equals(""))
				            {
				                if (disposition.equals(Part.ATTACHMENT))
				                {       
				                    String fileName = toBaseFileName(bodyPart.getFileName());
				                    // Names that reduce to empty, "." or ".." (for example "dir/"
				                    // or "x\..") are skipped with a warning; a null name passes
				                    // through as a null key.
				                    if (fileName != null && (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")))
				                    {
				                        logger.warn("Attachment has an unusable file name (not parsing attachment)");
				                        continue;
				                    }
				                    try (InputStream attachmentStream = bodyPart.getInputStream())
				                    {
				                    int len;
									buf = new byte[1024];
									        ByteArrayOutputStream bos = new ByteArrayOutputStream();
					        		
									// Copies in 1024-byte chunks until read returns -1;
									// try-with-resources closes the stream.
									while (( len = attachmentStream.read(buf, 0, 1024)) != -1) 
					        			bos.write(buf, 0, len);
									attachmentMap.put(fileName,bos.toByteArray());
				                    }
				                }
				            }
				        }
			        }
			    }
			    else
			    {
			        logger.warn("E-mail has no content (not parsing attachments)");
			    }
			 }
		} 
		catch (IOException e) 
		{
			// The IOException is rethrown unchecked, so it escapes the router's MessagingException
			// and EmailHasNoContentException handlers.
			throw new RuntimeException(e);
		}
		
	    return attachmentMap;
	}
	
	private static String toBaseFileName(String fileName)
	{
		if (fileName == null)
		{
			return null;
		}
		// lastIndexOf gives -1 when a separator is absent, so with neither present substring(0)
		// keeps the whole name. For "a/b\c.txt" the indices are 1 and 3, which gives "c.txt".
		int lastSeparator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(lastSeparator + 1);
	}
	
	private static final Logger logger = LoggerFactory.getLogger(RetrieveEMailDataFromEMailMessage.class);
}
