package com.dortanex.host;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import net.jini.core.entry.Entry;

/** Starts the host as the program does, with the given properties and River on a free port. */
public class HostTesting {

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static BackendHost startHost(Object... keysAndValues) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("river.port", String.valueOf(freePort()));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i].toString(), keysAndValues[i + 1].toString());
		}
		BackendHost host = new BackendHost(properties);
		host.start();
		return host;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Entry> T take(BackendHost host, T template, long waitMs) throws Exception {
		return (T) host.getSpace().take(template, null, waitMs);
	}
}
