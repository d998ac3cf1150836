/*
 * Turns every XMPP event it handles into a fresh conversation-list query. Each override queues a
 * LoadCursorTask on ContactsController's executor and ignores the event's contents. Only
 * onConnectionStateChanged keeps the empty inherited body, so connection changes cause no reload.
 */
package net.melvono.fusiontel.service.chat;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.VCard;

/**
 * Xmpp event listener that redirects to the {@link ContactsController} data
 * refresh routine.
 */
class RefreshListener extends ContactEventListener {

	/**
	 * Supplies the executor, the cursor listener and the filter that each reload uses.
	 */
	final ContactsController owner;

	RefreshListener(ContactsController owner) {
		this.owner = owner;
	}

	@Override
	public void onPresenceSent(XmppAccount account, int presence, String presenceText) {
		// owner.cursorListener is captured at this moment. If it changes before the task runs, the
		// cursor still goes to the earlier listener.
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}

	@Override
	public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
		// This event is logged before the reload, while the other events reload without logging.
		Logger.debug("SocialHubProvider: onPresenceChanged()");
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}

	@Override
	public void onRosterChanged(XmppAccount account, XmppRoster roster) {
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}

	@Override
	public void onContactRemoved(XmppAccount account, String jid) {
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}

	@Override
	public void onVCardReceived(XmppAccount account, VCard vcard) {
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}

	@Override
	public void onContactAdded(XmppAccount account) {
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}

	@Override
	public void onMessageReceived(ContactRecord contactRecord) {
		// An incoming message triggers the same full reload as a presence change, and the
		// ContactRecord itself is not read.
		owner.execute(new LoadCursorTask(owner, owner.cursorListener));
	}
}
