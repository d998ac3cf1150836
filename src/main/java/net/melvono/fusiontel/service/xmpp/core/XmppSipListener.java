package net.melvono.fusiontel.service.xmpp.core;

import java.util.Iterator;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.sip.SipListenerAdapter;

import net.melvono.fusiontel.service.chat.ContactEventListener;

/**
 * Passes SIP contact records on to the manager's contact listeners.
 */
class XmppSipListener extends SipListenerAdapter {

	final XmppManagerImpl manager;

	XmppSipListener(XmppManagerImpl xmppmanager) {
		manager = xmppmanager;
	}

	@Override
	public void onError(int i) {
		// Errors reach the listeners as a null record; the error code is not passed on.
		dispatchEvent(null);
	}

	@Override
	public void onContactRecord(ContactRecord contactrecord) {
		dispatchEvent(contactrecord);
	}

	private void dispatchEvent(ContactRecord contactrecord) {

		// The body is empty. Each element is fetched and notified in the update clause, after
		// hasNext has confirmed there is one.
		for (Iterator iterator = manager.eventListeners.iterator(); iterator
				.hasNext(); ((ContactEventListener) iterator.next())
				.onMessageReceived(contactrecord))
			;
	}
}
