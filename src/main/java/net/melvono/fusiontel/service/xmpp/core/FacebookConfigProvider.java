package net.melvono.fusiontel.service.xmpp.core;

/**
 * Facebook config provider
 * 
 */
public class FacebookConfigProvider extends BaseXmppConfig {

	@Override
	public XmppSettings createSettings(String serviceName, String login,
			int domain, String password) {
		return new FacebookSettings(serviceName, login, domain, password);
	}

	/**
	 * Registry key that selects FacebookSettings.
	 */
	@Override
	public String getDomain() {
		return "facebook.com";
	}

}
