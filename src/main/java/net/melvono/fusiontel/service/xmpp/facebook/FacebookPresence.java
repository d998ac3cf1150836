/*
 * Builds a Facebook session from the account's token and expiry time and posts a non-empty status
 * text to the me/feed endpoint. A null or empty status is reported as sent at once, without any
 * request. Either way, onPresenceSent is the only signal that reaches the dispatcher.
 */
package net.melvono.fusiontel.service.xmpp.facebook;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.command.PresenceCommand;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class FacebookPresence extends PresenceCommand {

	public FacebookPresence(XmppAccount account, int presence, String status) {
		super(account, presence, status);
	}

	@Override
	public void execute(XmppConnection connection,
			XmppEventDispatcher dispatcher) {
		Logger.info(String.format(
				"Facebook connection - sending presence: %d status: %s",
				new Object[] { Integer.valueOf(this.presence),
						this.status }));
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook.setAccessExpires(getAccount()
				.getExpirationTime());
		facebook.setAccessToken(getAccount().getToken());

		// If the session is not valid, nothing is posted and the dispatcher is not told; only a
		// warning is logged.
		if (facebook.isSessionValid()) {
			if ((this.status != null) && (!this.status.equals(""))) {
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(
						facebook);
				Bundle params = new Bundle();
				params.putString("message", this.status);
				// The request runs asynchronously. onPresenceSent comes from FacebookPostCallback
				// only after the post completes, and a failed post produces no onPresenceSent.
				asyncRunner.request("me/feed", params, "POST",
						new FacebookPostCallback(this, dispatcher), null);
			} else {
				dispatcher.onPresenceSent(getAccount(),
						this.presence, this.status);
			}
		} else
			Logger.warn("Seems that session token has expited!");
	}

	@Override
	public String toString() {
		return String.format("Presence: %d Status: %s", new Object[] {
				Integer.valueOf(this.presence), this.status });
	}
}
