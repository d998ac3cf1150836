/*
 * Only the host is overridden. The login, port and service name come from the base settings
 * unchanged.
 */
package net.melvono.fusiontel.service.xmpp.core;

class FacebookSettings extends XmppSettings {

	public FacebookSettings(String login, String host, int port,
			String serviceName) {
		super(login, host, port, serviceName);
	}

	@Override
	public String getHost() {
		return "chat.facebook.com";
	}

}
