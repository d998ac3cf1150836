package net.melvono.fusiontel.service.xmpp.core.phonestate;

import net.melvono.fusiontel.service.xmpp.core.AccountHandler;

/**
 * An account's own presence and status text from before a call, sent again when the call ends.
 */
class PresenceStateHolder {
	final AccountHandler handler;
	final int presence;
	final String status;

	PresenceStateHolder(AccountHandler handler, int presence, String status) {
		this.handler = handler;
		this.presence = presence;
		this.status = status;
	}
}
