/*
 * In-memory contact list with change notification. Reads and writes of the list go through a
 * dedicated lock object. Listeners live in a copy-on-write set, so notifications iterate a
 * snapshot without holding the lock. Each bulk method changes the list under the lock, then calls
 * every listener outside it with the same collection it received, whether or not any entry
 * changed.
 */
package net.melvono.fusiontel.service.xmpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class XmppRoster {

	// Guarded by lock; may hold duplicates, since addContact and addContacts do not check JIDs.
	protected final ArrayList contacts;
	protected final CopyOnWriteArraySet listeners;
	protected final Object lock;

	public XmppRoster() {
		contacts = new ArrayList(50);
		listeners = new CopyOnWriteArraySet();
		lock = new Object();
	}

	protected void addContact(RosterEntry tn) {
		synchronized (lock) {
			contacts.add(tn);
		}
	}

	// The index must be in 0 to getCount()-1; calling getCount and then getContact is not atomic,
	// so the list can change between the two calls.
	public RosterEntry getContact(int idx) {
		synchronized (lock) {
			return (RosterEntry) contacts.get(idx);
		}
	}

	public int getCount() {
		synchronized (lock) {
			return contacts.size();
		}
	}

	public void addListener(RosterListener rl) {
		listeners.add(rl);
	}

	public void removeListener(RosterListener rl) {
		listeners.remove(rl);
	}

	// Uses presence -1 with empty status, which getPresenceIcon renders as the empty-status icon.
	public XmppPresence createPresence(String jid) {
		return new XmppPresence(jid, -1, "");
	}

	public void addContacts(Collection collection) {
		synchronized (lock) {
			contacts.addAll(collection);
		}

		// Listeners run after the lock is released, so a listener can call back into getCount or
		// getContact without deadlocking.
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			RosterListener rl = (RosterListener) iterator.next();
			rl.onContactsAdded(this, collection);
		}

	}

	// Takes JID strings, not entries, and for each one removes every stored contact whose JID
	// matches, duplicates included.
	public void removeContacts(Collection collection) {
		synchronized (lock) {
			Iterator iterator = collection.iterator();
			do {
				if (iterator.hasNext()) {
					String tn = (String) iterator.next();

					Iterator iterator2 = contacts.iterator();
					while (iterator2.hasNext()) {
						RosterEntry aContact = (RosterEntry) iterator2.next();
						if (aContact.getJid().equals(tn))
							iterator2.remove();
					}

				} else {
					break;
				}
			} while (true);
		}

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			RosterListener rl = (RosterListener) iterator.next();
			rl.onContactsRemoved(this, collection);
		}

	}

	// Replaces in place each stored entry that equals an incoming one, meaning it has the same
	// JID; incoming entries with no match are not added.
	public void updateContacts(Collection collection) {
		synchronized (lock) {
			for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
				RosterEntry contact = (RosterEntry) iterator.next();
				for (int i = 0; i < contacts.size(); i++) {
					if (!contact.equals((RosterEntry) contacts.get(i)))
						continue;
					contacts.set(i, contact);
				}

			}

		}

		for (Iterator iterator2 = listeners.iterator(); iterator2.hasNext();) {
			RosterListener rl = (RosterListener) iterator2.next();
			rl.onContactsUpdated(this, collection);
		}

	}

	public void notifyPresence(XmppPresence presence) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			RosterListener rl = (RosterListener) iterator.next();
			rl.onPresenceChanged(this, presence);
		}

	}
}
