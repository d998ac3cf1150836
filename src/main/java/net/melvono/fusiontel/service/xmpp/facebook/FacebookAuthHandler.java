/*
 * Asmack connection for Facebook accounts. It logs in with the account's token instead of a
 * password and registers the X-FACEBOOK-PLATFORM SASL mechanism when the class loads.
 */
package net.melvono.fusiontel.service.xmpp.facebook;

import com.voipswitch.xmpp.facebook.SASLXFacebookPlatformMechanism;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.connection.pep.AsmackXmppConnection;

public class FacebookAuthHandler extends AsmackXmppConnection {

	private XmppAccount account;

	public FacebookAuthHandler(XmppAccount account) {
		this.account = account;
	}

	@Override
	protected void sendCredentials() throws XMPPException {
		// The third argument is the resource: a random integer from 0 to 999 as text. For example,
		// 0.4217 becomes "421".
		getConnection().login("YOUR_FACEBOOK_APP_ID", this.account.getToken(),
				Integer.toString((int) (1000.0D * Math.random())));
	}

	static {
		SASLAuthentication.registerSASLMechanism("X-FACEBOOK-PLATFORM",
				SASLXFacebookPlatformMechanism.class);
		// Index 0 puts this mechanism first in Smack's SASL preference order.
		SASLAuthentication.supportSASLMechanism("X-FACEBOOK-PLATFORM", 0);
	}
}
