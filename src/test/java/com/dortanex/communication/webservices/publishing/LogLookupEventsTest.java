package com.dortanex.communication.webservices.publishing;

import static com.dortanex.host.HostTesting.startHost;
import static org.junit.Assert.assertTrue;

import com.dortanex.host.BackendHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.junit.After;
import org.junit.Test;

/** The lookup-events bean in the host registers at the local lookup service and logs its events. */
public class LogLookupEventsTest {

	private final PrintStream err = System.err;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private BackendHost host;

	@After
	public void stop() {
		System.setErr(err);
		host.close();
	}

	@Test
	public void logsTheEventOfAServiceLeavingTheLookupService() throws Exception {
		System.setErr(new PrintStream(log, true));
		host = startHost("lookupEvents.enabled", "true");
		waitForLog("Registered with registrar");
		ServiceRegistrar registrar = host.getContext("lookupEvents").getDiscoveryManagement().getRegistrars()[0];
		registrar.register(new ServiceItem(null, "leaving", null), 60000).getLease().cancel();
		waitForLog("Remote event received");
	}

	private void waitForLog(String text) throws InterruptedException {
		for (long until = System.currentTimeMillis() + 10000; !log.toString().contains(text) && System.currentTimeMillis() < until;) {
			Thread.sleep(50);
		}
		assertTrue(text, log.toString().contains(text));
	}
}
