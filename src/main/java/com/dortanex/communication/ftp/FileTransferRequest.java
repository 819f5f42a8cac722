/*
 * Carries one file's name, bytes, target directory and login as a service request entry. Fields
 * marked NotNull fail bean validation when null.
 */
package com.dortanex.communication.ftp;

import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;

import javax.validation.constraints.NotNull;

public class FileTransferRequest extends ServiceRequestEntry {
	private static final long serialVersionUID = 8307299658422497154L;

	@NotNull
	public String fileName;

	@NotNull
	public byte[] fileData;

	public String retryFor;

	@NotNull
	public String destinationDirectory;

	@NotNull
	public String destinationUsername;
	/**
	 * Has no NotNull constraint, so validation accepts a request without a password.
	 */
	public String destinationPassword;
	
	@Override
	public String toString() {
		// Prints "0" for the byte count when fileData is null, so logging an incomplete request
		// does not throw.
		return "FileTransferRequest: Transfer " + fileName + " (" + (fileData != null ? fileData.length : "0") + " bytes) to " + destinationDirectory + " with user " + destinationUsername + " from component " + sourceComponent;
	}
}
