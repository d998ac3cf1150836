package net.melvono.fusiontel.service.xmpp.facebook;

import com.voipswitch.xmpp.facebook.SASLXFacebookPlatformMechanism;

import d.b.a.ae;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.pep.AsmackConnection;

public class FacebookAuthHandler extends AsmackConnection {

	private XmppAccount account;

	public FacebookAuthHandler(XmppAccount account) {
		this.account = account;
	}

	@Override
	protected void login() {
		// The third argument is a random integer string from "0" to "999".
		getConnection().a("YOUR_FACEBOOK_APP_ID", this.account.getToken(),
				Integer.toString((int) (1000.0D * Math.random())));
	}

	static {
		// Runs once when the class loads, before any instance can log in.
		ae.a("X-FACEBOOK-PLATFORM",
				SASLXFacebookPlatformMechanism.class);
		ae.a("X-FACEBOOK-PLATFORM", 0);
	}
}
