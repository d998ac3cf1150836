/*
 * Pools ContactRow objects by concrete class so list reloads can reuse rows instead of allocating
 * new ones. recycleRows queues each row under its class. obtainRow takes a pooled ContactItem and
 * rebinds it to the contact, or creates one if the pool is empty. Each class gets a FIFO queue on
 * first use, and both public methods are synchronized.
 */
package net.melvono.fusiontel.contacts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import com.voipswitch.contacts.Contact;

public class RecycleBin {

	private final HashMap pool = new HashMap();
	
	public synchronized ContactRow obtainRow(Contact contact, ContactMenuListener menuListener) {
		// menuListener is used only for newly created rows; a reused item keeps the listener it
		// was built with.
		ContactRow row = takeFromPool(pool, ContactItem.class);
		if (row != null) {
			((ContactItem)row).setContact(contact);
		} else {
			row = new ContactItem(contact, menuListener);
		}
		return row;
	}

	public synchronized void recycleRows(ContactRow[] rows) {
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				// Entries must be non-null, because each row's class selects its queue.
				addToPool(pool, rows[i]);
			}
		}
	}
	
	private void addToPool(Map bucket, ContactRow row) {
		Class cls = row.getClass();
		Queue pool = getPool(bucket, cls);
		pool.offer(row);
	}
	
	private ContactRow takeFromPool(Map bucket, Class cls) {
		Queue pool = getPool(bucket, cls);
		return (ContactRow)pool.poll();
	}
	
	private Queue getPool(Map bucket, Class cls) {
		Queue pool = (Queue)bucket.get(cls);
		if (pool == null) {
			pool = new LinkedList();
			bucket.put(cls, pool);
		}
		return pool;
	}
}
