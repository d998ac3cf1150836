/*
 * Applies contact-list updates to ContactsActivity on this handler's thread, chosen by the message
 * what code. Code 1 installs a new ContactRow array, gives the old rows to the recycle bin, and
 * reapplies the current filter. Codes 2 and 3 turn the loading state on and off. Code 4 refreshes
 * the list, and code 5 appends an XmppContact row and refreshes. Other codes are ignored.
 */
package net.melvono.fusiontel.contacts;

import android.os.Handler;
import android.os.Message;

import net.melvono.fusiontel.service.xmpp.XmppContact;

class ContactsHandler extends Handler {

    final ContactsActivity activity;

    ContactsHandler(ContactsActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Only code 1 checks isFinishing; a new row array is dropped if the activity is
                // closing.
                if (!activity.isFinishing()) {
                    activity.contactsList.setMessage(null);
                    ContactRow[] items = (ContactRow[]) message.obj;
                    if (activity.rows != null) {
                        // Old rows go back to the pool before being replaced so RecycleBin can
                        // hand them out on the next load. The new array must not contain them, or
                        // pooled rows would still be on screen.
                        activity.recycleBin.recycleRows(activity.rows);
                    }
                    activity.rows = items;
                    activity.contactsList.setContacts(items);
                    // Reapplying the filter after setContacts keeps the user's current search
                    // across reloads.
                    activity.contactsList.setFilter(activity.filter);
                }
                break;
            case 2:
                activity.setLoading(true);
                break;
            case 3:
                activity.setLoading(false);
                break;
            case 4:
                activity.contactsList.refresh();
                break;
            case 5:
                activity.contactsList.addEntry(new XmppContactItem((XmppContact) message.obj));
                activity.contactsList.refresh();
                break;
        }
    }
}
