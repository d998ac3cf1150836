/*
 * Registered in the registry under the key gmail.com. It builds settings with a fixed host, a
 * gmail.com login suffix and a default service name.
 */
package net.melvono.fusiontel.service.xmpp.core;

/**
 * Google config provider
 * 
 */
public class GoogleConfigProvider extends BaseXmppConfig {

	@Override
	public XmppSettings createSettings(String login, String host,
			int port, String serviceName) {
		return new GoogleTalkSettings(login, host, port, serviceName);
	}

	@Override
	public String getDomain() {
		return "gmail.com";
	}

}
