package com.dortanex.communication.email.impl.identification;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageIdentification {

    public static void embedMessageIdentifier(String messageId, MimeMessage msg) throws MessagingException {
        if (messageId != null) {

            //Set the message ID header derived from the requester-provided ID
            logger.trace("Applying requester-provided ID: " + messageId);
            // The "@" is stripped from the ID so the header holds exactly one "@", the one before
            // the host name.
            msg.setHeader("Message-ID", generateMessageIdheader(messageId));

            //Create then update message with new subject
            msg.setSubject(applyMessageIdToSubject(messageId, msg.getSubject()));
        }
    }

    /**
     * Extracts the message identifier, checking the subject first and the In-Reply-To header second
     * @param msg - Java Mime Message instance
     * @return identifier
     * @throws MessagingException
     */
    public static String extractMessageIdentifierFromReply(MimeMessage msg) throws MessagingException {
        if (msg != null) {

            //First try to extract message ID from subject (a missing subject is treated as empty)
            String subject = msg.getSubject();
            // A missing subject is matched as an empty string, because matching null would throw a
            // NullPointerException.
            Matcher m = SUBJECT_IDENTIFIER.matcher(subject != null ? subject : "");

            if (m.find()) {
                // This returns only the captured ID, without the "[#" and "]" around it.
                return m.group(1);
            }
            else {
                //No match found from subject, check reply headers for old message ID
                String[] replyTo = msg.getHeader("In-Reply-To");
                if (replyTo != null && replyTo.length > 0) {
                    // Only the first In-Reply-To value is used. Its part before the "@" is the
                    // identifier (without the "@" that generateMessageIdheader strips), e.g.
                    // "<42client@host>" gives "42client".
                    Matcher header = HEADER_IDENTIFIER.matcher(replyTo[0]);
                    return header.find() ? header.group(1) : replyTo[0];
                }
            }
        }
        // Null when msg is null or neither the subject nor In-Reply-To yields an identifier.
        return null;
    }


    /*
     * Utility methods
     * */

    static String applyMessageIdToSubject(String messageId, String subject) {
        // Appends the tag that SUBJECT_IDENTIFIER reads back, e.g. "Booking" with ID "42" gives
        // "Booking [#42]", and no subject gives "[#42]".
        return messageId != null ? (subject != null ? subject + " " : "") + "[#" + messageId + "]" : null;
    }

    static String generateMessageIdheader(String messageId) {
        if(messageId == null) return null;

        //Build the header value from the given ID and the local host name
        String idLeft = messageId.replaceAll("@", "");
        String idRight = "localhost";
        try {
            idRight = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            // The header is still produced, using "localhost" as the right-hand side.
            logger.warn("Unable to retrieve local host name, using: " + idRight);
        }
        return "<" + idLeft + "@" + idRight + ">";
    }

    private final static Logger logger = LoggerFactory.getLogger(MessageIdentification.class);
    /**
     * Captures everything between "[#" and the next "]". find() takes the first such tag, so an ID
     * containing "]" does not round-trip.
     */
    static final Pattern SUBJECT_IDENTIFIER = Pattern.compile("\\[#([^\\]]+)\\]");
    /** Captures the part of a Message-ID header between "<" and "@". */
    static final Pattern HEADER_IDENTIFIER = Pattern.compile("<([^<@>]+)@");
}
