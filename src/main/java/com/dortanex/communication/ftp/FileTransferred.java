/*
 * Records the outcome of one completed transfer: the requested name, the directory it was sent to,
 * where it finally landed and when. It is Serializable, so it can travel in a
 * FileTransferResponse.
 */
package com.dortanex.communication.ftp;

import java.io.Serializable;
import java.util.Calendar;

public class FileTransferred implements Serializable {
	private static final long serialVersionUID = 1399246223012792520L;

	private String requestedFileName;
	private String finalFileLocation;
	private String destinationDirectory;
	private Calendar transferCompletedAt;

	/**
	 * Leaves every field null, including the completion time; callers using setters must set
	 * transferCompletedAt themselves.
	 */
	public FileTransferred() {
		super();
	}

	/**
	 * Leaves finalFileLocation null, so toString shows "null" as the final destination. It stamps
	 * the completion time with the current moment in the default time zone when the object is
	 * built.
	 */
	public FileTransferred(String requestedFileName, String destinationDirectory) {
		super();
		this.setRequestedFileName(requestedFileName);
		this.setDestinationDirectory(destinationDirectory);
		this.transferCompletedAt = Calendar.getInstance();
	}

	/**
	 * Same as the two-argument form, but also records where the file ended up.
	 */
	public FileTransferred(String requestedFileName, String finalFileLocation, String destinationDirectory) {
		super();
		this.setRequestedFileName(requestedFileName);
		this.setFinalFileLocation(finalFileLocation);
		this.setDestinationDirectory(destinationDirectory);
		this.transferCompletedAt = Calendar.getInstance();
	}

	public String getRequestedFileName() {
		return requestedFileName;
	}

	public void setRequestedFileName(String requestedFileName) {
		this.requestedFileName = requestedFileName;
	}

	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	public void setDestinationDirectory(String destinationDirectory) {
		this.destinationDirectory = destinationDirectory;
	}

	public String getFinalFileLocation() {
		return finalFileLocation;
	}

	public void setFinalFileLocation(String finalFileLocation) {
		this.finalFileLocation = finalFileLocation;
	}

	public Calendar getTransferCompletedAt() {
		return transferCompletedAt;
	}

	/**
	 * Overrides the timestamp taken in the constructor, for example to keep the real transfer time
	 * instead of the later construction time.
	 */
	public void setTransferCompletedAt(Calendar transferCompletedAt) {
		this.transferCompletedAt = transferCompletedAt;
	}
	
	@Override
	public String toString() {
		// Reads finalFileLocation through its getter, so a subclass override of that getter would
		// change this text.
		return "File transferred: '" + requestedFileName + "' to " + destinationDirectory + "' (final destination: " + this.getFinalFileLocation() + ")";
	}
}
