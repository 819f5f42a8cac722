package com.dortanex.communication.ftp.impl;

import static org.junit.Assert.assertEquals;

import com.dortanex.communication.ftp.FileTransferRequest;

import org.junit.Test;

public class FileTransferUrlTest {

	private final FileTransfer fileTransfer = new FileTransfer();

	private String destination(String directory, String username, String password) {
		FileTransferRequest request = new FileTransferRequest();
		request.destinationDirectory = directory;
		request.fileName = "report.csv";
		request.destinationUsername = username;
		request.destinationPassword = password;
		return fileTransfer.composeDestinationUrl(request);
	}

	@Test
	public void destinationUrlCarriesEncodedCredentialsAndFileName() {
		assertEquals("ftp://bob:p%40ss@localhost:2121/in/report.csv",
				destination("ftp://localhost:2121/in", "bob", "p@ss"));
		assertEquals("sftp://bob@localhost/in/report.csv",
				destination("sftp://localhost/in/", "bob", null));
		assertEquals("ftp://localhost/in/report.csv", destination("ftp://localhost/in", null, null));
	}

	@Test
	public void passwordIsBlankedOut() {
		assertEquals("ftp://bob:***@localhost:2121/in/report.csv",
				fileTransfer.blankOutPassword("ftp://bob:p%40ss@localhost:2121/in/report.csv"));
		assertEquals("ftp://bob@localhost/in/report.csv", fileTransfer.blankOutPassword("ftp://bob@localhost/in/report.csv"));
	}
}
