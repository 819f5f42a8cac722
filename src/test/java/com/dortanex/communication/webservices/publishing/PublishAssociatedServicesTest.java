package com.dortanex.communication.webservices.publishing;

import static com.dortanex.host.HostTesting.freePort;
import static com.dortanex.host.HostTesting.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortanex.communication.email.EmailSender;
import com.dortanex.communication.email.SendEmailRequest;
import com.dortanex.communication.email.SendEmailResponse;
import com.dortanex.communication.webservices.publishing.container.InvalidServiceException;
import com.dortanex.communication.webservices.publishing.container.PublishRequest;
import com.dortanex.communication.webservices.publishing.container.UnsupportedProtocolException;
import com.dortanex.communication.webservices.publishing.container.impl.SimpleEmbeddedGrizzlyEndpointContainer;
import com.dortanex.communication.webservices.publishing.proxy.impl.ASMPublishableProxyFactory;
import com.dortanex.host.BackendHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.stream.Stream;

import javax.jws.WebService;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.junit.After;
import org.junit.Test;
import org.rioproject.associations.AssociationManagement;

/** The publisher in the host publishes its associated services as web services. */
public class PublishAssociatedServicesTest {

	private BackendHost host;

	@After
	public void stop() {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void publishesTheAssociatedServiceFollowsItsChangeAndUnpublishesItWhenBroken() throws Exception {
		String url = startPublisher("publisher.unpublish.on.broken.association", "true");
		associations().discovered("sender", sender("a"));
		EmailSender client = Service.create(new URL(url + "?wsdl"),
				new QName("http://dortanex.com/communication/email/emailsender", "EmailSenderService")).getPort(EmailSender.class);
		assertEquals("a:hi", client.sendEmail(request()).getMessageId());
		associations().changed("sender", sender("b"));
		assertEquals("b:hi", client.sendEmail(request()).getMessageId());
		associations().broken("sender");
		assertEquals(404, status(url + "?wsdl"));
		associations().changed("sender", sender("c"));
		assertEquals("c:hi", client.sendEmail(request()).getMessageId());
	}

	@Test
	public void keepsTheEndpointOfABrokenAssociationUnlessToldToUnpublish() throws Exception {
		String url = startPublisher();
		associations().discovered("sender", sender("a"));
		associations().broken("sender");
		assertEquals(200, status(url + "?wsdl"));
	}

	@Test
	public void containerServesRestResourcesAndRefusesHttpsAndUnannotatedObjects() throws Exception {
		SimpleEmbeddedGrizzlyEndpointContainer container = new SimpleEmbeddedGrizzlyEndpointContainer();
		try {
			int port = freePort();
			container.addNetworkListener("http", port);
			container.publish(new PublishRequest(new Greeting()));
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/greeting").openConnection();
			assertEquals("hello", new Scanner(connection.getInputStream()).next());
			assertThrows(UnsupportedProtocolException.class, () -> container.addNetworkListener("https", freePort()));
			assertThrows(InvalidServiceException.class, () -> container.publish(new PublishRequest(new Object())));
			assertThrows(InvalidServiceException.class, () -> container.publish(new PublishRequest(new Greeting())));
		} finally {
			container.stop();
		}
	}

	@Test
	public void generatedProxyPassesLongAndDoubleArgumentsOn() {
		Calculator proxy = new ASMPublishableProxyFactory().createPublishableProxies(new Calculator() {
			public String describe(long count, double share, String unit) {
				return count + "x" + share + unit;
			}
		}).iterator().next();
		assertEquals("3x0.5kg", proxy.describe(3, 0.5, "kg"));
	}

	@WebService
	public interface Calculator {
		String describe(long count, double share, String unit);
	}

	@Path("/")
	public static class Greeting {
		@GET
		public String get() {
			return "hello";
		}
	}

	private String startPublisher(Object... more) throws Exception {
		int port = freePort();
		host = startHost(Stream.concat(Stream.of("publisher.network.listeners", "http://localhost:" + port,
				"publisher.associations", "sender"), Stream.of(more)).toArray());
		return "http://localhost:" + port + "/emailsender";
	}

	private AssociationManagement associations() {
		return host.getContext("publisher").getAssociationManagement();
	}

	private static int status(String url) throws Exception {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	private static SendEmailRequest request() {
		SendEmailRequest request = new SendEmailRequest();
		request.setSubject("hi");
		return request;
	}

	private static EmailSender sender(String name) {
		return new EmailSender() {
			public SendEmailResponse sendEmail(SendEmailRequest request) {
				SendEmailResponse response = new SendEmailResponse();
				response.setMessageId(name + ":" + request.getSubject());
				return response;
			}
		};
	}
}
