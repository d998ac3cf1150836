package net.melvono.fusiontel.service.xmpp.core;

/**
 * Google config provider
 * 
 */
public class GoogleConfigProvider extends BaseXmppConfig {

	@Override
	public XmppSettings createSettings(String serviceName, String login,
			int domain, String password) {
		return new GoogleTalkSettings(serviceName, login, domain, password);
	}

	/**
	 * Registry key that selects GoogleTalkSettings.
	 */
	@Override
	public String getDomain() {
		return "gmail.com";
	}

}
