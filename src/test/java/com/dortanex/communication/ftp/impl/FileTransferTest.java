package com.dortanex.communication.ftp.impl;

import static com.dortanex.host.HostTesting.freePort;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dortanex.communication.ftp.FileTransferPrecondition;
import com.dortanex.communication.ftp.FileTransferRequest;
import com.dortanex.communication.ftp.FileTransferResponse;
import com.dortanex.communication.ftp.FileTransferred;
import com.dortanex.infrastructure.jini.space.scheduling.PublishLaterRequestEntry;
import com.dortanex.infrastructure.jini.space.soa.ResponseClassifier;
import com.dortanex.util.creation.contextual.Contextually;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileTransfer writes a request's bytes to an FTP server and answers it. */
public class FileTransferTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private FtpServer ftpServer;
	private int port;
	private final FileTransfer fileTransfer = new FileTransfer();

	/** An FTP server on 127.0.0.1 whose user "user"/"password" may write in home. */
	public static FtpServer startFtpServer(int port, File home) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		listener.setServerAddress("127.0.0.1");
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("password");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	@Before
	public void start() throws Exception {
		port = freePort();
		home.newFolder("incoming");
		ftpServer = startFtpServer(port, home.getRoot());
	}

	@After
	public void stop() {
		ftpServer.stop();
	}

	private FileTransferRequest request(String scheme, String password) {
		FileTransferRequest request = Contextually.create(FileTransferRequest.class);
		request.fileName = "report.csv";
		request.fileData = "a,b".getBytes();
		request.destinationDirectory = scheme + "://127.0.0.1:" + port + "/incoming";
		request.destinationUsername = "user";
		request.destinationPassword = password;
		return request;
	}

	private FileTransferResponse send(FileTransferRequest request) {
		FileTransferResponse response = (FileTransferResponse) fileTransfer.send(request);
		assertEquals(request.id, response.responseToId);
		return response;
	}

	private void assertRefused(FileTransferPrecondition precondition, FileTransferRequest request) {
		FileTransferResponse response = send(request);
		assertEquals(ResponseClassifier.Refused, response.classifier);
		assertEquals(Arrays.asList(precondition), response.violatedPreconditions);
	}

	@Test
	public void writesTheFileAndNumbersASecondOfTheSameName() throws Exception {
		assertEquals(ResponseClassifier.Success, send(request("ftp", "password")).classifier);
		FileTransferResponse second = send(request("ftp", "password"));
		assertEquals(ResponseClassifier.Success, second.classifier);
		assertEquals("ftp://user:***@127.0.0.1:" + port + "/incoming/report-1.csv",
				((FileTransferred) second.result).getFinalFileLocation());
		assertArrayEquals("a,b".getBytes(), Files.readAllBytes(new File(home.getRoot(), "incoming/report.csv").toPath()));
		assertArrayEquals("a,b".getBytes(), Files.readAllBytes(new File(home.getRoot(), "incoming/report-1.csv").toPath()));
	}

	@Test
	public void writesAFileWhoseNameHasASpace() throws Exception {
		FileTransferRequest request = request("ftp", "password");
		request.fileName = "my report.csv";
		assertEquals(ResponseClassifier.Success, send(request).classifier);
		assertArrayEquals("a,b".getBytes(), Files.readAllBytes(new File(home.getRoot(), "incoming/my report.csv").toPath()));
	}

	@Test
	public void refusesAnIncompleteRequestBadCredentialsAndAnUnknownProtocol() {
		FileTransferRequest noFileName = request("ftp", "password");
		noFileName.fileName = null;
		assertRefused(FileTransferPrecondition.ValidRequest, noFileName);
		assertRefused(FileTransferPrecondition.ValidSecurityCredentials, request("ftp", "wrong"));
		assertRefused(FileTransferPrecondition.ProtocolIsSupported, request("nosuch", "password"));
	}

	@Test
	public void failsAnExpiredRequestAndRetriesOneWhileTheServerIsDown() {
		FileTransferRequest expired = request("ftp", "password");
		expired.retryFor = "PT1S";
		expired.createdAt.add(Calendar.MINUTE, -1);
		assertEquals(ResponseClassifier.Failed, send(expired).classifier);

		ftpServer.stop();
		fileTransfer.setRetryFrequency("PT1S");
		FileTransferRequest request = request("ftp", "password");
		PublishLaterRequestEntry retry = (PublishLaterRequestEntry) fileTransfer.send(request);
		assertSame(request, retry.entry);
		assertEquals(Long.valueOf(1000), retry.writeAfterMS);
	}
}
