/*
 * Holds one attached file as its name, MIME type and raw bytes. setData stores the given array
 * itself, so later changes to that array show through getData.
 */
package com.dortanex.communication.email.impl.message;

import java.io.Serializable;

/**
 * A file attached to an e-mail message.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private String mimeType;
	private byte[] data;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
