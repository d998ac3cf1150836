/*
 * Fans XMPP connection events out to any number of registered XmppConnectionListener objects, and
 * is itself such a listener. Every callback loops over the listener set in insertion order and
 * calls the same method with the same arguments. Listeners may be added or removed from any
 * thread, even from inside a callback, because each loop runs over a snapshot of the set. A
 * listener that throws stops delivery to the listeners after it, and the exception reaches whoever
 * raised the event.
 */
package net.melvono.fusiontel.service.xmpp.core;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppConnectionListener;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

public class XmppEventDispatcher implements XmppConnectionListener {

	/**
	 * CopyOnWriteArraySet ignores a listener that is already present, and each add or remove
	 * copies the backing array. That cost suits a set that is read on every event and changed
	 * rarely.
	 */
	private final Set listeners = new CopyOnWriteArraySet();

	/**
	 * A listener added while an event is being delivered first hears the next event.
	 */
	public void addListener(XmppConnectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * A listener removed during delivery may still get the event in flight, since the running loop
	 * keeps its snapshot.
	 */
	public void removeListener(XmppConnectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onAccountDisconnected(XmppAccount account) {
		// The iterator is raw, so each element is cast; only XmppConnectionListener objects can
		// enter through addListener.
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onAccountDisconnected(account);
	}

	@Override
	public void onErrorReceived(XmppAccount account, XmppError error) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onErrorReceived(account, error);
	}

	@Override
	public void onAccountReset(XmppAccount account) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onAccountReset(account);
	}

	@Override
	public void onRosterChanged(XmppAccount account, XmppRoster roster) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next())
					.onRosterChanged(account, roster);
	}

	/**
	 * A fetched roster is delivered to the listeners as a roster change.
	 */
	public void onRosterReceived(XmppAccount account, XmppRoster roster) {
		onRosterChanged(account, roster);
	}

	@Override
	public void onMessageReceived(XmppAccount account, XmppMessage message) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onMessageReceived(account, message);
	}

	@Override
	public void onMessageSent(XmppAccount account, XmppMessage message) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onMessageSent(account, message);
	}

	@Override
	public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onPresenceChanged(account, presence);
	}

	@Override
	public void onPresenceSent(XmppAccount account, int presence, String status) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onPresenceSent(account,
					presence, status);
	}

	@Override
	public void onContactAdded(XmppAccount account, XmppContact contact) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onContactAdded(account, contact);
	}

	@Override
	public void onContactRemoved(XmppAccount account, String jid) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onContactRemoved(account,
					jid);
	}

	@Override
	public void onContactUpdated(XmppAccount account, XmppContact contact) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next())
					.onContactUpdated(account, contact);
	}

	@Override
	public void onSubscriptionRequest(XmppAccount account, String jid) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onSubscriptionRequest(account,
					jid);
	}

	@Override
	public void onVCardReceived(XmppAccount account, String jid, VCard vcard) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onVCardReceived(account, jid,
					vcard);
	}

	@Override
	public void onAvatarInfoReceived(XmppAccount account, XmppAvatarInfo data) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onAvatarInfoReceived(account, data);
	}

	@Override
	public void onAvatarReceived(XmppAccount account,
			XmppAvatarInfo data, byte[] payload) {
		// The same payload array reference is passed to every listener, so all of them see one
		// shared array.
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onAvatarReceived(
					account, data, payload);
	}

	@Override
	public void onAccountConnected(XmppAccount account) {
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((XmppConnectionListener) i.next()).onAccountConnected(account);
	}
}
