/*
 * Polls a mail store on a fixed delay and publishes each MIME message it reads as a MailReceived
 * entry in a JavaSpace. Each written message is then flagged deleted, so the expunge on folder
 * close removes it. Configuration arrives through setParameters, merged over defaults, and the
 * space arrives through setSpace; start then validates the parameters and schedules the poll. Each
 * poll opens a new session and store from the parameter map and reads the whole folder. Polls,
 * failures, delivered mails and connection time are counted in watches that setContext registers.
 * stop shuts the scheduler down, and the poll loop checks for that before each message and again
 * before each write.
 */
package com.dortanex.communication.email.impl.receive;

import com.dortanex.communication.email.MailReceived;
import com.dortanex.communication.email.impl.identification.MessageIdentification;
import com.dortanex.util.creation.contextual.Contextually;
import com.dortanex.util.duration.DurationUtility;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import net.jini.core.lease.Lease;
import net.jini.space.JavaSpace05;

import org.rioproject.bean.PreDestroy;
import org.rioproject.bean.SetParameters;
import org.rioproject.bean.SetServiceBeanContext;
import org.rioproject.bean.Started;
import org.rioproject.core.jsb.ServiceBeanContext;
import org.rioproject.watch.CounterWatch;
import org.rioproject.watch.StopWatch;
import org.rioproject.watch.Watch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailReceiverService {

    /**
     * The four watches are created as fields, so they already exist when they are handed to the
     * context's watch registry here.
     */
    @SetServiceBeanContext
    public void setContext(ServiceBeanContext ctx) {

        // Register the service watches with the context
        ctx.getWatchRegistry().register(new Watch[]{pollCount, failureCount, receivedMailCount, connectionTime});
    }

    /*
     * Lifecycle methods
     */

    @Started
    public void start() {

        /*
         * Initialize and schedule mail poll
         * 
         * Set up comes from configuration
         */

        //Check for mandatory parameters
        if (!parameters.containsKey(PARAMETER_MAILBOX_NAME)) {
            // mailbox.name and mail.protocol have no defaults in the parameter map, so they must
            // be injected; poll.rate, poll.initialDelay and mailbox.folder.name fall back to the
            // values seeded in the map.
            throw new IllegalArgumentException("Parameter 'mailbox.name' required");
        }
        if (!parameters.containsKey(PARAMETER_MAIL_PROTOCOL)) {
            throw new IllegalArgumentException("Parameter 'mail.protocol' required");
        }

        //Check timing configuration values
        long pollRate = DurationUtility.asMilliseconds(parameters.get(PARAMETER_POLL_RATE));
        // Rates below 1000 ms are rejected, so the mailbox is never polled more often than once a
        // second.
        if (pollRate < 1000) {
            throw new IllegalArgumentException("'poll.rate' must be more than 1 second");
        }
        long initialDelay = DurationUtility.asMilliseconds(parameters.get(PARAMETER_POLL_INITIAL_DELAY));
        // Zero is allowed and runs the first poll at once.
        if (initialDelay < 0) {
            throw new IllegalArgumentException("'poll.initialDelay' cannot be negative");
        }

        //Report on startup
        logger.info("Starting to pull mail from: " + parameters.get(PARAMETER_MAIL_USER) + " ("
                + parameters.get(PARAMETER_MAIL_PROTOCOL) + "), as mailbox named '"
                + parameters.get(PARAMETER_MAILBOX_NAME) + "' ");

        //Initialize scheduler
        scheduling = Executors.newScheduledThreadPool(2);

        //Schedule mail polling
        logger.info("Scheduling mail polling task (every " + pollRate + "ms, after " + initialDelay + "ms initial delay)");
        // With a fixed delay the next poll starts pollRate ms after the previous run returns, so
        // polls never overlap. The task catches every Exception because an exception escaping a
        // scheduled task would cancel all later runs.
        scheduling.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {

                // Declared outside the try so that the catch block can close a store that was
                // opened before the failure.
                Store store = null;
                try {
                    //Get mail session
                    Properties props = new Properties();
                    // Every configured key goes into the session properties, and JavaMail reads
                    // its own keys from them. Values are copied as Objects, and
                    // Properties.getProperty ignores non-String values, so settings meant for
                    // JavaMail must be injected as Strings.
                    props.putAll(parameters);
                    logger.trace("Opening mail session");
                    connectionTime.startTiming();
                    Session session = Session.getInstance(props, deriveAuthenticator());
                    // The protocol value, such as "imap" or "pop3", selects the store
                    // implementation; String.valueOf is needed because the map holds Objects.
                    store = session.getStore(String.valueOf(parameters.get(PARAMETER_MAIL_PROTOCOL)));
                    // Called with no arguments, connect takes host, user and password from the
                    // session properties and the authenticator.
                    store.connect();
                    connectionTime.stopTiming();

                    //Get mailbox
                    String folderName = String.valueOf(parameters.get(PARAMETER_MAILBOX_FOLDER_NAME));
                    logger.debug("Opening folder: " + folderName + " (" + parameters.get(PARAMETER_MAILBOX_NAME) + ")");
                    Folder inbox = store.getFolder(folderName);
                    // READ_WRITE is required so that the DELETED flag can be set below and acted
                    // on when the folder is closed.
                    inbox.open(Folder.READ_WRITE);

                    //Iterate over messages in inbox and publish to space
                    logger.trace("Reading mail messages");
                    // Every message currently in the folder is read, so a message left behind
                    // after a failure comes up again on the next poll.
                    Message[] messages = inbox.getMessages();
                    int totalMessagesCount = messages.length;
                    int handledMessagesCount = 0;
                    for (Message message : messages) {
                        // Once stop has run, the remaining messages are left in the mailbox for a
                        // later run instead of being published.
                        if (!scheduling.isShutdown()) {

                            if (message instanceof MimeMessage) {

                                MimeMessage mimeMessage = (MimeMessage) message;
                                logger.debug("Processing message: " + mimeMessage.getMessageID());
                                //Get the messaged data as a byte array and put it in a JavaSpace instance
                                try {
                                    //Create the entry
                                    MailReceived mailReceived = Contextually.create(MailReceived.class);
                                    logger.info("Mail Receiver service processing message with subject : " + mimeMessage.getSubject() + ", from : " + Arrays.toString(mimeMessage.getFrom())+ " with MailReceived id : " + mailReceived.id);

                                    //Get byte array of received message and update entry with all required data
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // writeTo serialises the full message, headers and body, so a
                                    // consumer of the entry can rebuild the MimeMessage from these
                                    // bytes.
                                    mimeMessage.writeTo(bos);
                                    mailReceived.message = bos.toByteArray();
                                    mailReceived.mailbox = String.valueOf(parameters.get(PARAMETER_MAILBOX_NAME));
                                    mailReceived.messageId = mimeMessage.getMessageID();
                                    // Holds the identifier found in the subject's "[#...]" tag or
                                    // in the In-Reply-To header, or null when the message carries
                                    // neither.
                                    mailReceived.inReplyTo = MessageIdentification.extractMessageIdentifierFromReply(mimeMessage);

                                    //Write into space to talk to the next service and mark email for deletion
                                    if (!scheduling.isShutdown()) {
                                        logger.debug("Publishing message to space: " + mailReceived);
                                        // A null transaction writes the entry directly, and
                                        // Lease.FOREVER keeps it in the space until it is taken.
                                        space.write(mailReceived, null, Lease.FOREVER);
                                        receivedMailCount.increment();
                                        logger.debug("Marking message as deleted: " + mimeMessage.getMessageID());
                                        // This is reached only if the entry was written.
                                        mimeMessage.setFlag(Flags.Flag.DELETED, true);
                                        // Only written messages are counted. For example, with 10
                                        // messages of which 4 were written and 1 failed, a stop
                                        // seen at the sixth message reports 10 - 4 = 6 not
                                        // processed.
                                        handledMessagesCount++; //Update counter
                                    }
                                } catch (Exception e) {
                                    // A failed message is never flagged, so it stays in the folder
                                    // and is retried on the next poll while the loop carries on
                                    // with the rest.
                                    logger.warn("Failed to handle message: " + mimeMessage.getMessageID() + " (skipping, will re-try next time)");
                                    if (logger.isTraceEnabled()) {
                                        // The stack trace is logged only when trace logging is
                                        // enabled.
                                        logger.debug("Failure details handling message '" + mimeMessage.getMessageID() + "': ", e);
                                    }
                                }
                            } else {
                                logger.warn("Message '" + message.getSubject() + "' is not a MimeMessage (not supported, ignoring)");
                            }
                        } else {
                            logger.info("Shutdown requested (" + (totalMessagesCount - handledMessagesCount) + " message(s) not processed)");
                            break;
                        }
                    }
                    // Closing with expunge set to true removes the messages flagged DELETED above;
                    // messages that were skipped or failed stay in the folder.
                    logger.debug("Done handling messages (closing mailbox)");

                    // Close channels
                    inbox.close(true);
                    store.close();

                    //Stats
                    pollCount.increment();

                } catch (Exception e) {
                    logger.error("Non-permanent failure retrieving mail from box '" + parameters.get(PARAMETER_MAILBOX_NAME) + "': " + e);
                    if (logger.isTraceEnabled()) {
                        logger.debug("Failure details retrieving mail from box '" + parameters.get(PARAMETER_MAILBOX_NAME) + "': ", e);
                    }
                    // A failed poll is counted, and its connection closed. The next scheduled run
                    // tries again with a new connection.
                    failureCount.increment();
                    try {
                        // store is still null when creating the session or looking up the store
                        // failed, so there is nothing to close.
                        if (store != null) {
                            store.close();
                        }
                    } catch (Exception closeFailure) {
                        // The poll has failed already; the next one opens a new store.
                    }
                }
            }
        }, initialDelay, pollRate, TimeUnit.MILLISECONDS);
    }

    /**
     * Get an authenticator instance if credentials were provided
     *
     * @return An instance of an authenticator, or null if there are no credentials to work with
     */
    private Authenticator deriveAuthenticator() {

        // Both user and password must be configured; with only one of them no authenticator is
        // given, and connect relies on the session properties alone.
        if (parameters.containsKey(PARAMETER_MAIL_USER) && parameters.containsKey(PARAMETER_MAIL_PASSWORD)) {
            return new Authenticator() {

                // JavaMail calls this when the store needs credentials; the values are read from
                // the parameter map on each call.
                protected PasswordAuthentication getPasswordAuthentication() {
                    logger.trace("Providing username/password for: " + parameters.get(PARAMETER_MAIL_USER));
                    return new PasswordAuthentication(String.valueOf(parameters.get(PARAMETER_MAIL_USER)), String.valueOf(parameters.get(PARAMETER_MAIL_PASSWORD)));
                }
            };
        } else {
            return null;
        }
    }

    @PreDestroy
    public void stop() {

        //Stop executor service
        logger.info("Stopping to pull mail from: " + parameters.get(PARAMETER_MAILBOX_NAME) + " ("
                + parameters.get(PARAMETER_MAIL_PROTOCOL) + ")");
        // shutdownNow cancels future polls and interrupts a running one; a poll that keeps going
        // sees isShutdown and stops before the next message or write.
        scheduling.shutdownNow();
        logger.debug("Stop signalled");
    }

    /*
     * Dependency injection points
     */

    //Injection point for space
    public void setSpace(JavaSpace05 space) {

        // The space must be set before the first poll writes to it.
        this.space = space;
        logger.debug("Set reference to JavaSpace05 to: " + space);
    }

    //Injection point for configuration parameters
    @SetParameters
    public void setParameters(Map<String, Object> parameters) {

        // putAll merges over the defaults and any earlier injection key by key and clears nothing,
        // so a later call overrides only the keys it supplies.
        this.parameters.putAll(parameters);
        logger.debug("Injected " + parameters.size() + " configuration parameter(s)");
        if (logger.isTraceEnabled()) {
            //Mask the password before logging
            Map<String, Object> loggableParameters = new HashMap<String, Object>(parameters);
            // The masking is done on a copy, so the live configuration keeps the real password.
            if (loggableParameters.containsKey(PARAMETER_MAIL_PASSWORD)) {
                loggableParameters.put(PARAMETER_MAIL_PASSWORD, "****");
            }
            logger.trace("Configuration parameters: " + loggableParameters);
        }
    }

    /*
     * Configuration parameters
     */
    private static final String PARAMETER_POLL_RATE = "poll.rate";
    private static final String PARAMETER_POLL_INITIAL_DELAY = "poll.initialDelay";
    /**
     * This name only labels log lines and the entry's mailbox field; the folder actually opened is
     * given by mailbox.folder.name.
     */
    private static final String PARAMETER_MAILBOX_NAME = "mailbox.name";
    private static final String PARAMETER_MAILBOX_FOLDER_NAME = "mailbox.folder.name";
    private static final String PARAMETER_MAIL_PROTOCOL = "mail.protocol";
    private static final String PARAMETER_MAIL_USER = "mail.user";
    private static final String PARAMETER_MAIL_PASSWORD = "mail.password";

    /**
     * The instance initialiser seeds defaults when the service is constructed, and injected
     * parameters replace them.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>() {

        private static final long serialVersionUID = 6498356842684818582L;

        {
            //Default values for parameters when not set
            put(PARAMETER_POLL_RATE, "PT30S");
            put(PARAMETER_POLL_INITIAL_DELAY, "PT5S");
            put(PARAMETER_MAILBOX_FOLDER_NAME, "INBOX");
        }
    };

    /*
     * Injected dependencies
     */
    private JavaSpace05 space;

    /*
     * Support functions
     */
    private ScheduledExecutorService scheduling;

    /*
     * Listed service metrics
     */
    //Number of successful polls
    private CounterWatch pollCount = new CounterWatch("pollCount");
    //Number of failed polls
    private CounterWatch failureCount = new CounterWatch("failureCount");
    //Number of received emails
    private CounterWatch receivedMailCount = new CounterWatch("receivedMailCount");
    //Time to connect to mailbox
    private StopWatch connectionTime = new StopWatch("connectionTime");

    private final static Logger logger = LoggerFactory.getLogger(MailReceiverService.class);
}
