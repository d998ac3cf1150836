package net.melvono.fusiontel.service.xmpp.core;

/**
 * Only the host is fixed; all other values pass through unchanged.
 */
class FacebookSettings extends XmppSettings {

	public FacebookSettings(String serviceName, String login, int domain,
			String password) {
		super(serviceName, login, domain, password);
	}

	@Override
	public String getHost() {
		return "chat.facebook.com";
	}

}
