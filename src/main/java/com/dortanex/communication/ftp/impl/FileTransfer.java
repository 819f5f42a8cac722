/*
 * Handles one file transfer request and returns one entry. That entry is either a
 * `FileTransferResponse` (success, refusal or permanent failure) or a `PublishLaterRequestEntry`
 * that republishes the same request later as a retry. Inside `send`, the request is validated,
 * checked for expiry, turned into a single URL with credentials by `composeDestinationUrl`,
 * resolved through Commons VFS, given a non-clashing name, and then written. The configurable
 * parameters are host key checking, the retry delay and the response lease. The delay and lease
 * are duration strings converted to milliseconds by `DurationUtility`; their defaults are PT5M and
 * P4D.
 */
package com.dortanex.communication.ftp.impl;

import com.dortanex.communication.ftp.FileTransferPrecondition;
import com.dortanex.communication.ftp.FileTransferRequest;
import com.dortanex.communication.ftp.FileTransferResponse;
import com.dortanex.communication.ftp.FileTransferred;
import com.dortanex.infrastructure.jini.space.component.annotations.Parameter;
import com.dortanex.infrastructure.jini.space.component.annotations.Take;
import com.dortanex.infrastructure.jini.space.scheduling.PublishLaterRequestEntry;
import com.dortanex.util.creation.contextual.Contextually;
import com.dortanex.util.duration.DurationUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;

import net.jini.core.entry.Entry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the FileTransfer component.
 */
public class FileTransfer{

	/**
	 * Indicate whether File Transfer should perform
	 * strict host key checking for SFTP (default: on).
	 */
	public boolean isStrictHostKeyChecking() {
		return strictHostKeyChecking;
	}

	@Parameter(required=false)
	public void setStrictHostKeyChecking(boolean strictHostKeyChecking) {
		this.strictHostKeyChecking = strictHostKeyChecking;
	}
	
	/**
	 * The duration (in ISO-8601 format) to wait between before
	 * re-trying requests which have failed due to transient
	 * errors (for example network outage or remote server
	 * down for maintenance).
	 * 
	 * <p/>
	 * Examples:<br/>
	 * PT15M = 15 minutes<br/>
	 * PT1H = 1 hour<br/>
	 * PT1S = 1 second<br/>
	 * </p>
	 */
	public String getRetryFrequency() {
		return retryFrequency;
	}

	@Parameter
	public void setRetryFrequency(String retryFrequency) {
		this.retryFrequency = retryFrequency;
	}
	
	
	/**
	 * The duration for which to retain the response entry
	 * for a transfer which has completed successfully.
	 * The format should be as per ISO 8601.
	 * 
	 * <p/>
	 * <b>Default:</b> 4 days<br/>
	 * <b>Example(s):</b><br/>
	 * PT15M = 15 minutes<br/>
	 * PT1H = 1 hour<br/>
	 * PT1S = 1 second<br/>
	 * </p>
	 */
	public String getResponseLeaseTime() {
		return responseLeaseTime;
	}

	@Parameter
	public void setResponseLeaseTime(String responseLeaseTime) {
		this.responseLeaseTime = responseLeaseTime;
	}
	
	/**
	 * Process a <code>FileTransferRequest</code> message.
	 */
	public Entry send(
			@Take FileTransferRequest request) {
		
		// Validation runs before anything touches the network, and any violation goes straight to
		// the refusal branch at the end of the method.
		Set<FileTransferPrecondition> 
			violatedPreconditions = validate(request);
		
		if(violatedPreconditions.isEmpty()) {
			// A request past its retry window fails permanently rather than being rescheduled
			// again.
			if(hasExpired(request)) {
				logger.warn("Request expired (permanently giving up): " + request);
				FileTransferResponse timedOut = 
					Contextually.create(FileTransferResponse.class, request);
				timedOut.failedWith(
					"Request expiry time exceeded (permanently giving up)");
				return timedOut;
			}
			
			// A new manager is created for every request and closed in the finally block, so no
			// file system state carries over between requests.
			StandardFileSystemManager fsManager = 
				new StandardFileSystemManager();			
			InputStream inputStream = null;
			OutputStream outputStream = null;
			
			try {
				logger.info("Starting: " + request);
			
				String destinationUrl = 
					composeDestinationUrl(request);					
				
				FileSystemOptions opts = 
					new FileSystemOptions();
				// Relaxed host key checking applies only to sftp URLs and only when the parameter
				// is false. The same options are passed to every later `resolveFile` call,
				// including the renamed candidates.
				if(destinationUrl.startsWith("sftp:") && !isStrictHostKeyChecking()) {
					SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(
						opts, "no");
					logger.debug("Strict host key checking disabled (for SFTP)");
				}						
				
				// The manager must be initialised before `resolveFile` can be used.
				fsManager.init();			
				FileObject remoteFile = 
					fsManager.resolveFile(destinationUrl, opts);
				
				String prefix = destinationUrl;
				String suffix = "";
					
				// The pattern splits the last path segment into a base name and an optional single
				// extension, so ".../test/foo.txt" gives the prefix ".../test/foo" and the suffix
				// ".txt". A name such as "foo.tar.gz" does not match, so the whole URL becomes the
				// prefix and renaming yields "foo.tar.gz-1".
				Matcher m = existingFileNameIncrementorPattern.matcher(destinationUrl);
				if(m.matches()) {
					/*
					 * /home/test/foo.txt ~ /home/test/foo-1.txt 
					 * /home/test/foo ~ /home/test/foo-1
					 */
					prefix = m.group(1);
					suffix = m.group(2);					
				}				
				// Each loop pass checks existence on the remote side and tries foo-1.txt,
				// foo-2.txt and so on until it finds a name that is not taken.
				int count = 1;
				while(remoteFile.exists()) {	
					String newName = prefix + "-" + (count++) + suffix;
					remoteFile = fsManager.resolveFile(newName, opts);					
				}		
				
				// An unwritable destination is treated as a refusal, not as a transient error, so
				// it is not retried.
				if(remoteFile.isWriteable()) {
				
					logger.debug("Transferring " + request.fileData.length +
							" byte(s) to: " + request.destinationDirectory);						
					
					inputStream = 
						new ByteArrayInputStream(request.fileData);
					outputStream = 
						remoteFile.getContent().getOutputStream();
					
					IOUtils.copy(inputStream, outputStream);
					
					FileTransferResponse success = 
						Contextually.create(FileTransferResponse.class, request);					
					// The reported location is the final, possibly renamed, URL with its password
					// masked.
					success.succeededWith(
						new FileTransferred(request.fileName, 
								blankOutPassword(remoteFile.getURL().toString()), 
								request.destinationDirectory));
					success.expireAfter = 
						DurationUtility.asMilliseconds(
							getResponseLeaseTime());					
					logger.info("Done: " + request + 
						" (transferred to " + success.result.getFinalFileLocation() + ")" );					
					logger.debug(
						success.destinationComponent + "@@@@" + success.destinationProcess);
					return success;					
				}
				else {
					FileTransferResponse refusal = 
						Contextually.create(FileTransferResponse.class, request);					
					refusal.refusedWith(
							FileTransferPrecondition.DestinationAllowsFileTransfer);
					refusal.expireAfter = 
						DurationUtility.asMilliseconds(
							getResponseLeaseTime());
					return refusal;					
				}					
			}		
			catch (FileSystemException e) {
				// Failures are classified by message text, with credentials checked before
				// protocol. Anything unrecognised is treated as transient and rescheduled.
				if(exceptionIndicatesBadCredentials(e)) {					
					logger.warn("Refusing file transfer (invalid security credentials): " + 
							e.getMessage());
					logger.debug("Bad username/password details", e);
					FileTransferResponse refusal = 
						Contextually.create(FileTransferResponse.class, request);
					refusal.refusedWith(
							FileTransferPrecondition.ValidSecurityCredentials);
					refusal.expireAfter = 
						DurationUtility.asMilliseconds(
							getResponseLeaseTime());
					return refusal;
				}
				else if(exceptionIndicatesUnsupportedProtocol(e)) {	
					logger.warn("Refusing file transfer (unsupported protocol): " + 
							e.getMessage());
					logger.debug("Unsupported protocol details", e);
					FileTransferResponse refusal = 
						Contextually.create(FileTransferResponse.class, request);
					refusal.refusedWith(
							FileTransferPrecondition.ProtocolIsSupported);
					refusal.expireAfter = 
						DurationUtility.asMilliseconds(
							getResponseLeaseTime());
					return refusal;
				}
				else {
					logger.warn("Failed to process: " + request + " (scheduling re-try in : " + 
							this.getRetryFrequency() + "): " + e.getMessage());
					logger.debug("Failure details", e);
					// The original request object is republished unchanged, so its `createdAt` is
					// preserved and `hasExpired` eventually stops the retries when `retryFor` is
					// set.
					PublishLaterRequestEntry retryRequest = 
						Contextually.create(PublishLaterRequestEntry.class);
					retryRequest.entry = request;
					retryRequest.writeAfterMS = 
						DurationUtility.asMilliseconds(
							getRetryFrequency());
					return retryRequest;
				}				
			} 
			catch (IOException e) {
				// This handles other I/O failures, which are also treated as transient and retried
				// after `retryFrequency`.
				logger.warn("IOException processing: " + request + (" (scheduling re-try)"), e);
				PublishLaterRequestEntry publishLater = 
					Contextually.create(PublishLaterRequestEntry.class);
				publishLater.entry = request;
				publishLater.writeAfterMS = 
					DurationUtility.asMilliseconds(
						getRetryFrequency());
				return publishLater;
			}
			catch (Exception e) {
				// Any remaining exception is a permanent failure. This includes the
				// `RuntimeException` thrown by `composeDestinationUrl` for an unusable
				// destination.
				logger.error("Failed to process: " + request, e);
				FileTransferResponse permanentFailure = 
					Contextually.create(FileTransferResponse.class, request);
				permanentFailure.failedWith(e.toString());
				permanentFailure.expireAfter = 
					DurationUtility.asMilliseconds(
						getResponseLeaseTime());
				return permanentFailure;
			}					
			finally {
				// The output, input and manager are closed in separate try blocks, so a failure
				// closing one still lets the others close.
				try {if(outputStream != null) outputStream.close();}
				catch(Exception e) {logger.warn("Failed to close output stream: " + e);}
				try {if(inputStream != null) inputStream.close();}
				catch(Exception e) {logger.warn("Failed to close input stream: " + e);}
				try {fsManager.close();}
				catch(Exception e) {logger.warn("Failed to close file system: " + e);}		
			}			
		}
		else {
			logger.debug("Refusing processing of: " + request + 
					" (" + violatedPreconditions + ")");
			FileTransferResponse refusal = 
				Contextually.create(FileTransferResponse.class, request);
			// The refusal carries every violated precondition at once.
			refusal.refusedWith(violatedPreconditions);
			return refusal;
		}
	}	
	
	public String blankOutPassword(String url) {
		Pattern auth = 
			Pattern.compile("([^:/]+:)([^:/@]+)(@)");		
		Matcher m = auth.matcher(url);
		StringBuffer sb = new StringBuffer();
		while(m.find()) {
			m.appendReplacement(sb, m.group(1) + "***" + m.group(3));
		}
		m.appendTail(sb);	
		return sb.toString();
	}
	
	private boolean exceptionIndicatesBadCredentials(FileSystemException e) {
		String lookFor = "Could not login to";
		// Looks at both the exception's own message and its immediate cause. `String.valueOf`
		// turns a null cause message into "null" so that `contains` can be called on it.
		return e.getMessage().contains(lookFor) ||
			   (e.getCause() != null && String.valueOf(e.getCause().getMessage()).contains(lookFor));
	}
	
	private boolean exceptionIndicatesUnsupportedProtocol(FileSystemException e) {
		String lookFor = "unknown protocol";
		return e.getMessage().contains(lookFor) || 
			(e.getCause() != null && String.valueOf(e.getCause().getMessage()).contains(lookFor));
	}
	
	
	/**
	 * A request can only expire when both `createdAt` and `retryFor` are set. For example,
	 * `createdAt` 10:00 with `retryFor` PT1H counts as expired only once the current time is
	 * strictly after 11:00.
	 */
	public boolean hasExpired(FileTransferRequest request) {		
		if(request.createdAt != null && request.retryFor != null) {
			long expiryTime =
				request.createdAt.getTimeInMillis() +
				DurationUtility.asMilliseconds(request.retryFor);
			long now = 
				Calendar.getInstance().getTimeInMillis();
			return expiryTime < now;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Validate the request against pre-defined conditions.
	 */
	public Set<FileTransferPrecondition> validate(
			FileTransferRequest request) {
		
		// Because this is a set, `ValidRequest` appears once even when several checks below add
		// it.
		Set<FileTransferPrecondition> 
			violatedPreconditions = new HashSet<FileTransferPrecondition>();
		
		/*
		 * Simple bean validation checks (@NotNull etc)
		 */
		
		Set<ConstraintViolation<FileTransferRequest>> constraintViolations = 
			validatorFactory.getValidator().validate(request);
		
		// Any bean constraint failure is reported only as the general `ValidRequest` precondition;
		// the individual violations are not passed on.
		if(!constraintViolations.isEmpty()) {
			logger.info("FileTransfer ValidRequest precondition violated due missing required information");
			violatedPreconditions.add(FileTransferPrecondition.ValidRequest);
		}
		
		/*
		 * Destination URL sanity
		 */
		
		if(request.destinationDirectory == null) {
			violatedPreconditions.add(FileTransferPrecondition.ValidRequest);
		}
		else {
			try {
				// This only checks URI syntax; the parsed result is discarded.
				new URI(request.destinationDirectory);
			} catch (URISyntaxException e) {
				logger.info(
					"FileTransfer ValidRequest precondition violated due to invalid destination URL " + 
									request.destinationDirectory);
				violatedPreconditions.add(FileTransferPrecondition.ValidRequest);
			}
		}
					
		return violatedPreconditions;
	}	
	
	/**
	 * The request entry supports three pieces of information: the <br/>
	 * base directory URL (where to transfer to), the destination <br/>
	 * file/directory name (the name to use), and the <br/>
	 * destination credentials (userinfo for the URL). <br/>
	 * This method composes the information into a single URL <br/>
	 * for using with VFS.
	 */
	public String composeDestinationUrl(FileTransferRequest request) {
		try {			
			String url = request.destinationDirectory;
			
			// The slash is added so the file name becomes a child of the directory rather than
			// being appended to its last segment.
			if(!url.endsWith("/")) {
				url = url + "/";
			}
			
			// The file name is percent-encoded, as a URI path takes it; VFS decodes it again.
			url = url + 	
				(request.fileName != null ? URLEncoder.encode(request.fileName, "UTF-8").replace("+", "%20") : "");
							
			// Parsing after the file name is added means `getRawPath` below keeps the encoded
			// name.
			URI baseUrl = new URI(url);		
					
			// When a user name is supplied, the URL is rebuilt from scheme, host, port and raw
			// path only. Any user info, query or fragment in the destination is dropped. A
			// password without a user name leaves the URL unchanged.
			if(request.destinationUsername != null && request.destinationPassword != null) {
				url =  
					baseUrl.getScheme() + "://" +
					URLEncoder.encode(request.destinationUsername, "UTF-8") + ":" +
					URLEncoder.encode(request.destinationPassword, "UTF-8") + "@" +
					baseUrl.getHost() +
					(baseUrl.getPort() != -1 ? (":" + baseUrl.getPort()) : "") + 
					baseUrl.getRawPath();						
			}
			else if(request.destinationUsername != null && request.destinationPassword == null) {
				url =  
					baseUrl.getScheme() + "://" +
					URLEncoder.encode(request.destinationUsername, "UTF-8") + "@" +
					baseUrl.getHost() +
					(baseUrl.getPort() != -1 ? (":" + baseUrl.getPort()) : "") + 
					baseUrl.getRawPath();		
			}		
			
			return url;
		}
		catch (Exception e) {
			// Any failure is wrapped here, including a null destination, a URI syntax error or a
			// null scheme or host. `send` then reports it as a permanent failure.
			throw new RuntimeException(
				"Failed to compose complete destination URL: " + e.getMessage(), e);
		}
	}
	
	@Override
	public String toString() {
		return "File Transfer Worker (multi-protocol)";
	}
	
	/**
	 * Host key checking is strict unless it is turned off through the optional parameter.
	 */
	private boolean strictHostKeyChecking = true;
	private String retryFrequency = "PT5M";
	private String responseLeaseTime = "P4D";				
	/**
	 * One validator factory is built per instance and reused by every call to `validate`.
	 */
	private ValidatorFactory validatorFactory = 
		Validation.buildDefaultValidatorFactory();	
	private static final Logger logger = 
		LoggerFactory.getLogger(FileTransfer.class);	
	/**
	 * The extension group cannot contain "/" or ".", so the suffix can only come from the final
	 * path segment and covers at most one dot.
	 */
	private static Pattern existingFileNameIncrementorPattern = 
		Pattern.compile("(.+?/[^\\./]+)(\\.?[^\\./]*)");	
}
