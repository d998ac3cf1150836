/*
 * Holds values that are fixed in the constructor and only read afterwards. A provider subclass
 * passes its own values through super.
 */
package net.melvono.fusiontel.service.xmpp.core;

/**
 * Connection settings of one account: login, server host and port, and the XMPP service name.
 * Subclasses fix the values a provider needs.
 */
public class XmppSettings {

	private final String login;
	private final String host;
	private final int port;
	private final String serviceName;

	public XmppSettings(String login, String host, int port, String serviceName) {
		this.login = login;
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public String getLogin() {
		return login;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getServiceName() {
		return serviceName;
	}
}
