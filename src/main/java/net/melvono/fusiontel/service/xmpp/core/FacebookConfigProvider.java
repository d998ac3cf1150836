/*
 * Registered in the registry under the key facebook.com. The settings it builds always report
 * chat.facebook.com as the host, whatever host is passed in.
 */
package net.melvono.fusiontel.service.xmpp.core;

/**
 * Facebook config provider
 * 
 */
public class FacebookConfigProvider extends BaseXmppConfig {

	@Override
	public XmppSettings createSettings(String login, String host,
			int port, String serviceName) {
		return new FacebookSettings(login, host, port, serviceName);
	}

	@Override
	public String getDomain() {
		return "facebook.com";
	}

}
