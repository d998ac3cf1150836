/*
 * Adjusts the base settings for Google Talk: the host is fixed, and the login domain and service
 * name get defaults when they are missing.
 */
package net.melvono.fusiontel.service.xmpp.core;

import net.melvono.fusiontel.util.StringUtil;

/**
 * Default google talk connection settings. Use it when connecting to Google
 * Talk accounts.
 * 
 */
class GoogleTalkSettings extends XmppSettings {

	public GoogleTalkSettings(String login, String host, int port,
			String serviceName) {
		super(login, host, port, serviceName);
	}

	@Override
	public String getLogin() {
		String login = super.getLogin();
		return login.indexOf("@") < 0 ? login + "@gmail.com" : login;
	}

	@Override
	public String getHost() {
		return "talk.google.com";
	}

	@Override
	public String getServiceName() {
		String serviceName = super.getServiceName();
		// An empty service name falls back to gmail.com, and any other value is kept.
		return StringUtil.isEmpty(serviceName) ? "gmail.com" : serviceName;
	}

}
