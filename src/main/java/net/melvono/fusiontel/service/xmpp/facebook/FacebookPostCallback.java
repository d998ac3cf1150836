/*
 * Reports a completed Facebook feed post as onPresenceSent, using the presence and status of the
 * FacebookPresence that made the request. Failures go to FacebookRequestListener, which only logs
 * them.
 */
package net.melvono.fusiontel.service.xmpp.facebook;

import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

class FacebookPostCallback extends FacebookRequestListener {

	final FacebookPresence presence;
	final XmppEventDispatcher dispatcher;

	FacebookPostCallback(FacebookPresence presence,
			XmppEventDispatcher dispatcher) {
		super(presence);
		this.presence = presence;
		this.dispatcher = dispatcher;
	}

	@Override
	public void onComplete(String response, Object state) {
		this.dispatcher.onPresenceSent(this.presence.getAccount(),
				this.presence.presence, this.presence.status);
	}
}
