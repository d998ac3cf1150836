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
	public XmppSettings createSettings(String serviceName, String login,
			int domain, String password) {
		return new XmppSettings(serviceName, login, domain, password);
	}

}
