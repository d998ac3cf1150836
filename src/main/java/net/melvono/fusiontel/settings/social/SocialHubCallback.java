/*
 * Receives conversation events for the messages screen and hands the UI work to runnables posted
 * on the UI thread. A loaded cursor goes to CursorUpdater only when it belongs to the open
 * conversation.
 */
package net.melvono.fusiontel.settings.social;

import android.database.Cursor;

import net.melvono.fusiontel.service.chat.ConversationListener;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

class SocialHubCallback implements ConversationListener {
	final SocialHubMessagesActivity activity;
	
	SocialHubCallback(SocialHubMessagesActivity activity) {
		this.activity = activity;
	}
	// background thread
	@Override
	public void onConversationLoaded(HubContact contact, Cursor cursor) {
		// Cursors loaded for other conversations are closed unused. The list is changed on the UI
		// thread.
		if (activity.conversation.equals(contact)) {
			CursorUpdater runnable = new CursorUpdater(this, cursor);
			activity.runOnUiThread(runnable);
		} else {
			cursor.close();
		}
	}
	@Override
	public void onContactUpdated(HubContact contact, XmppPresence presence) {
		// The presence is turned into an icon id on the calling thread, so only an int is passed
		// to the UI thread.
		int iconId = XmppPresence.getPresenceIcon(presence.getPresence());
		StatusUpdater runnable = new StatusUpdater(this, iconId);
		activity.runOnUiThread(runnable);
	}
}
