package net.melvono.fusiontel.service.xmpp.core;

/**
 * IXmpp configuration holder. Use it to provide custom configuration for
 * individual accounts.
 * 
 */
public class BaseXmppConfig {

	/**
	 * Returns null, so the default config is tied to no domain key.
	 */
	public String getDomain() {
		return null;
	}

	/**
	 * Uses the arguments unchanged in a plain XmppSettings.
	 */
	public XmppSettings createSettings(String login, String host,
			int port, String serviceName) {
		return new XmppSettings(login, host, port, serviceName);
	}

}
