/*
 * Turns each received email's attachments into FTP upload requests and, once every upload has been
 * answered, mails the sender a summary. handleMailReceived parses the raw MIME bytes and extracts
 * the attachments. It then emits one routing state plus one FileTransferRequest per attachment,
 * recording each request id in the state's map with a null value to mark it pending.
 * handleFtpResponse takes a response together with the state whose id matches the response's
 * destinationProcess, fills in that slot, and either writes the state back or, once no slot is
 * null, sends the summary. The two template getters limit each handler to mail for the configured
 * mailbox and to responses addressed to this component's class name.
 */
package com.dortanex.communication.email.routing.ftp;

import com.dortanex.communication.email.MailReceived;
import com.dortanex.communication.email.SendMailRequest;
import com.dortanex.communication.email.impl.message.EMailMessage;
import com.dortanex.communication.email.impl.message.EmailAddress;
import com.dortanex.communication.email.impl.message.MessageBuilder;
import com.dortanex.communication.ftp.FileTransferRequest;
import com.dortanex.communication.ftp.FileTransferResponse;
import com.dortanex.communication.ftp.FileTransferred;
import com.dortanex.infrastructure.jini.space.component.annotations.Parameter;
import com.dortanex.infrastructure.jini.space.component.annotations.Take;
import com.dortanex.infrastructure.jini.space.soa.ResponseClassifier;
import com.dortanex.util.creation.contextual.Contextually;
import com.dortanex.util.duration.DurationUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.jini.core.entry.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMailAttachmentsToFtpRouter
 {
	/**
	 * Returns the entries to write. A MessagingException or EmailHasNoContentException is logged
	 * and leaves the list empty, so nothing further happens for that mail. An IOException while
	 * reading an attachment arrives as a RuntimeException and is not caught here.
	 */
	public Collection<Entry> handleMailReceived(@Take(template="emailTemplate")  MailReceived mailReceived)
	{
		logger.info("Received a request to transfer mail attachments with id: "+mailReceived.id+" from mailbox "+mailReceived.mailbox);
		
		Collection<Entry> outputs = new ArrayList<Entry>();
				
		EMailToFtpRoutingState state = Contextually.create(EMailToFtpRoutingState.class, mailReceived);
		// Same value that getFileTransferResponseTemplate matches responses against as
		// destinationComponent.
		state.ownerComponent = componentName;
		
		try
		{			
			// A null Session is passed, so the message is parsed from the stored bytes alone.
			Message emailMessage = new MimeMessage(null, new ByteArrayInputStream(mailReceived.message));
						
			// JavaMail's getFrom falls back to the Sender header and returns null when neither is
			// present; senderAddresses is then left as Contextually.create produced it.
			if(emailMessage.getFrom()!=null)
			{
				state.senderAddresses = getRecipients(emailMessage.getFrom());
			}
					
			state.originalEmailMessageId = mailReceived.messageId;
			state.originalEmailSubject = emailMessage.getSubject();
			
			// Keys are base file names, one per attachment, even where two attachments share a
			// name; FileTransfer then numbers the second file.
			Map<String,byte[]> attachmentsMap = RetrieveEMailDataFromEMailMessage.retrieveEMailDataFromEMailMessage(emailMessage);
			
			// The map is also empty for null content, for non-multipart content and for multiparts
			// with no usable attachment part.
			if(attachmentsMap.size()>0)
			{
			
				Collection<FileTransferRequest> fileTransferRequests = createFileTransferRequest(attachmentsMap, ftpDestinationDirectory, ftpDestinationPassword, ftpDestinationUsername, state);
				for(FileTransferRequest fileTransferRequest : fileTransferRequests)
				{
					// Each request id gets a null placeholder before anything is returned.
					// handleFtpResponse only accepts a responseToId that is a key here with a null
					// value, and it treats the process as complete once no value is null.
					state.responsesToTransferRequests.put(fileTransferRequest.id, null);
				}
				
				outputs.add(state);
				outputs.addAll(fileTransferRequests);
			}
			else
			{
				
				// Without a sender or with interaction disabled the mail is only logged; in this
				// branch no state is written in either case.
				if(emailMessage.getFrom()!=null&&interactWithSender)
				{
					SendMailRequest sendMailRequest = notifySender("Your email had no attachments for FTP'ing", "Your email (with subject '"+state.originalEmailSubject+"') had no attachments, as such nothing has been FTP'ed.  Please add the attachments and retry.", state);
					outputs.add(sendMailRequest);
				}
				else
				{
					logger.error("The email request to ftp was not a well formed email and will not be processed (emailReceived id = "+mailReceived.id+").");
				}
				
			}
		}
		catch(MessagingException e)
		{
			logger.error(new StringBuilder().append("Failed to create an java email message from the email (with id ").append(mailReceived.id).append(") that ").append("was received.").toString(), e);
		}
		catch(EmailHasNoContentException e)
		{
			logger.error("Email has no content.", e);
		}
		
		return outputs;
	}
	
	public MailReceived getEmailTemplate()
	 {
		MailReceived template = new MailReceived();
		template.mailbox = incomingMailbox;
		return template;
	 }
	 
	 /**
	  * Builds a plain-text reply from the fixed no-reply address to every stored sender, threaded
	  * on the original Message-ID through In-Reply-To, and serialises it to MIME bytes. Any
	  * exception is logged and gives a null return.
	  */
	 private SendMailRequest notifySender(String subject, String text, EMailToFtpRoutingState state)
	 {
		 try
		 {
			 SendMailRequest sendMailRequest = Contextually.create(SendMailRequest.class, state);
			 
			 EMailMessage emailMessage = new EMailMessage();
			 emailMessage.setFrom(new EmailAddress(interactWithSenderFromAddress, "File Transfer Service")); 
			 emailMessage.getToRecipients().addAll(state.senderAddresses);
			 emailMessage.setSubject(subject);
			 emailMessage.setBody(text);
			 emailMessage.setContentType("text/plain");
			 emailMessage.setInReplyTo(state.originalEmailMessageId);
			 
			 MimeMessage message = MessageBuilder.buildMessage(emailMessage, null);
			 
	         ByteArrayOutputStream bos = new ByteArrayOutputStream();
	         message.writeTo(bos);
	         		        		      
			 sendMailRequest.message = bos.toByteArray();
			 sendMailRequest.expectReply = false;
			 // retryUntil and expireAt share this one Calendar, set 24 hours after creation: a
			 // notice built at 09:00 stops retrying and expires at 09:00 the next day.
			 Calendar retryUntil = new GregorianCalendar();
			 retryUntil.add(Calendar.HOUR,24);
			 sendMailRequest.retryUntil = retryUntil;
			 sendMailRequest.expireAt = retryUntil;
			 return sendMailRequest;
		 }
		 catch(Exception e)
		 {
			 logger.error("Failed to notify the sender that their email (with id "+state.id+") had no attachments.", e);
			 return null;
		 }
	 }
	
	/**
	 * Copies each Address's string form into a new EmailAddress with only the address set; an
	 * empty array gives an empty list.
	 */
	private List<EmailAddress> getRecipients(Address[] fromAddress) throws MessagingException
	{
		List<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
		for (int i = 0; i < fromAddress.length; i++)
		 {
			Address address = fromAddress[i];
			EmailAddress emailAddress = new EmailAddress();
			emailAddress.setAddress(address.toString());
			emailAddresses.add(emailAddress);
		}
		return emailAddresses;
	}
	
	
	/**
	 * Builds one request per map key, each created in the context of the routing state. Every
	 * request carries the same directory, credentials and retryFor. The parameters, not the fields
	 * of the same names, supply the destination.
	 */
	@SuppressWarnings("static-access")
	public Collection<FileTransferRequest> createFileTransferRequest(Map<String, byte[]> attachmentsMap, String ftpDestinationDirectory, String password, String username, EMailToFtpRoutingState state)
	{
		Collection<FileTransferRequest> fileTransferRequests = new ArrayList<FileTransferRequest>();
		
		 for (String fileName : attachmentsMap.keySet())
		 {
			// get still works on the identity-keyed map from RetrieveEMailDataFromEMailMessage
			// because the key is the very instance that keySet handed out.
			byte[] attachment = attachmentsMap.get(fileName);            
			
			FileTransferRequest fileTransferRequest = Contextually.create(FileTransferRequest.class,state);
			
			fileTransferRequest.fileData = attachment;      
			fileTransferRequest.fileName = fileName; 
			fileTransferRequest.destinationDirectory = ftpDestinationDirectory; 
			fileTransferRequest.destinationPassword = password; 
			fileTransferRequest.destinationUsername = username;
			fileTransferRequest.retryFor = fileTransferRetryFor;
			
			logger.debug("generated FTP request: "+fileTransferRequest.toString());
			fileTransferRequests.add(fileTransferRequest);
		}
		
		return fileTransferRequests;
	}
	
	/**
	 * waitUpTo allows up to ten seconds (PT10S) for the state whose id equals
	 * response.destinationProcess.
	 */
	public Collection<Entry> handleFtpResponse(@Take(id="response", template="fileTransferResponseTemplate") FileTransferResponse response, @Take(bind="id = response.destinationProcess", waitUpTo="PT10S")EMailToFtpRoutingState state)
	{
		logger.info("Got a file transfer response in Email To FTP component");
		
		Collection<Entry> outputs = new ArrayList<Entry>();
		
		// A second response for an id that is already answered takes the error branch, as does an
		// unknown id; in both cases the state is not added to outputs.
		if(state.responsesToTransferRequests.containsKey(response.responseToId)&&state.responsesToTransferRequests.get(response.responseToId)==null)
		{
			state.responsesToTransferRequests.put(response.responseToId, response);
			
			// With three requests, the first and second responses count 1 and 2 of 3 and the state
			// is written back; the third counts 3 of 3 and triggers the summary.
			int countResponses = 0;
			
			for(Map.Entry<String, FileTransferResponse> entry : state.responsesToTransferRequests.entrySet())
			{
				if(entry.getValue()!= null)
				{
					countResponses++;
				}
			}
			
			// If every slot is filled but interactWithSender is false, the else branch still
			// writes the state back.
			if(countResponses==state.responsesToTransferRequests.size()&&interactWithSender)
			{
				String emailText = "Your e-mail attachment(s) have been processed: \n";
				for(Map.Entry<String, FileTransferResponse> entry : state.responsesToTransferRequests.entrySet())
				{
					// Every value is non-null here. A successful response names the file from its
					// result, and any other response names it from the original request.
					FileTransferResponse fileTransferResponse = entry.getValue();
					if(fileTransferResponse.classifier.equals(ResponseClassifier.Success))
					{
						FileTransferred fileTransferred = fileTransferResponse.result;
						emailText = emailText+"\n* The file '"+fileTransferred.getRequestedFileName() + "' was successfully transferred.";
					}
					else if(fileTransferResponse.classifier.equals(ResponseClassifier.Failed))
					{
						// Failed responses report failureReason, and refusals report
						// refusalMessage.
						FileTransferRequest transferRequest = (FileTransferRequest) fileTransferResponse.responseTo;
						emailText = emailText+"\n* The file '"+transferRequest.fileName + "' was not transferred transferred due to :" + fileTransferResponse.failureReason + ". ";
					}
					else
					{
						FileTransferRequest transferRequest = (FileTransferRequest) fileTransferResponse.responseTo;
						emailText = emailText+"\n* The file '"+transferRequest.fileName + "' was not transferred transferred due to :" + fileTransferResponse.refusalMessage + ". ";
					}
				}
				
				emailText = emailText+"\n\n---------------------------------------------------\nContact support@company.example for assistance";
				
				SendMailRequest sendMailRequest = notifySender("Email to FTP results", emailText, state);
				
				// The state is left out of outputs once the summary is sent.
				outputs.add(sendMailRequest);
			}
			else
			{
				// Writes the updated state back so the next response can take it with this slot
				// filled.
				outputs.add(state);
			}
		}
		else
		{
			logger.error("Unexpected error.  Received and FTP response to a request that we did not send.");
		}
		
		return outputs;
	}
	
	public FileTransferResponse getFileTransferResponseTemplate()
	{
		FileTransferResponse template = new FileTransferResponse();
		template.destinationComponent = componentName;
		return template;
	}

    public String getIncomingMailbox()
	{
		return incomingMailbox;
	}

	@Parameter(name = "incoming.mailbox", required = true)
	public void setIncomingMailbox(String incomingMailbox)
	{
		this.incomingMailbox = incomingMailbox;
	}

	public String getFtpDestinationDirectory()
	{
		return ftpDestinationDirectory;
	}

	@Parameter(name="ftp.destination", required=true)
	public void setFtpDestinationDirectory(String ftpDestinationDirectory)
	{
		this.ftpDestinationDirectory = ftpDestinationDirectory;
	}
	
	public String getFtpDestinationPassword()
	{
		return ftpDestinationPassword;
	}

	@Parameter(name="ftp.password", required=true)
	public void setFtpDestinationPassword(String ftpDestinationPassword)
	{
		this.ftpDestinationPassword = ftpDestinationPassword;
	}
	
	

	public String getFtpDestinationUsername()
	{
		return ftpDestinationUsername;
	}

	@Parameter(name="ftp.username", required=true)
	public void setFtpDestinationUsername(String ftpDestinationUsername)
	{
		this.ftpDestinationUsername = ftpDestinationUsername;
	}
	public String getFileTransferRetryFor()
	{
		return fileTransferRetryFor;
	}

	@Parameter
	public void setFileTransferRetryFor(String fileTransferRetryFor)
	{
		// parsed only to check that the value is a valid duration
		DurationUtility.asMilliseconds(fileTransferRetryFor);
		this.fileTransferRetryFor = fileTransferRetryFor;
	}
	public Boolean isInteractWithSender()
	 {
		return interactWithSender;
	}

	@Parameter
	public void setInteractWithSender(Boolean interactWithSender)
	{
		this.interactWithSender = interactWithSender;
	}

    /**
     * ISO-8601 duration copied into every request's retryFor; P1D is one day.
     */
    private String fileTransferRetryFor = "P1D";
        
	private String incomingMailbox;	
	private String ftpDestinationDirectory;
	private String ftpDestinationPassword;
	private String ftpDestinationUsername;
	/**
	 * Gates both the no-attachment notice and the results summary.
	 */
	private Boolean interactWithSender = true;
	/**
	 * Has no setter here, so every notification is sent from this address.
	 */
	private String interactWithSenderFromAddress = "noreply@company.example";
	
	
	/**
	 * Runtime class name, so a subclass matches on its own name.
	 */
	private String componentName = getClass().getName();
	
	private static final Logger logger = LoggerFactory.getLogger(EMailAttachmentsToFtpRouter.class);
	
}
