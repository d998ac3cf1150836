/*
 * Forwards SIP stack callbacks to the manager's contact event listeners. A contact record is
 * passed on as a received message, while an error drops its code and passes a null record, so
 * listeners must accept null.
 */
package net.melvono.fusiontel.service.xmpp.core;

import java.util.Iterator;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.sip.SipListenerAdapter;

import net.melvono.fusiontel.service.chat.ContactEventListener;

class XmppSipListener extends SipListenerAdapter {

	final XmppManagerImpl manager;

	XmppSipListener(XmppManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public void onError(int errorCode) {
		dispatchEvent(null);
	}

	@Override
	public void onContactRecord(ContactRecord contactRecord) {
		dispatchEvent(contactRecord);
	}

	private void dispatchEvent(ContactRecord contactRecord) {

		for (Iterator iterator = manager.eventListeners.iterator(); iterator.hasNext();)
			((ContactEventListener) iterator.next()).onMessageReceived(contactRecord);
	}
}
