/*
 * Adds contactData to the given account's roster through XmppManager on the hub executor. It
 * notifies no HubCallback, whether it succeeds or fails.
 */
package net.melvono.fusiontel.service.chat;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppException;

/** Adds a contact to the account's roster. */
class UpdateContactTask implements Runnable {

	final HubManager hub;
	final XmppAccount contact;
	final XmppContact contactData;

	UpdateContactTask(HubManager hub, XmppAccount contact, XmppContact contactData) {
		this.hub = hub;
		this.contact = contact;
		this.contactData = contactData;
	}

	@Override
	public void run() {
		try {
			hub.xmpp.addContact(contact, contactData);
		} catch (XmppException e) {
			// An XmppException is logged only at debug level, so the caller learns nothing of the
			// failure.
			Logger.debug(e);
			boolean isSubscribed = e.getError().getCode() == 7;
			if (isSubscribed) {
			}
		}
	}
}
