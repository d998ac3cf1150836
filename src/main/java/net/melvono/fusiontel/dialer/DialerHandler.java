/*
 * Dispatcher for the dialer activity's UI updates, run on the handler's looper thread. Each what
 * code selects one update, and codes not listed are ignored. Background senders such as the
 * contacts loader (code 2) and the register-state listener (code 8) post here so view changes
 * happen on that thread.
 */
package net.melvono.fusiontel.dialer;

import android.os.Handler;
import android.os.Message;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.ContactRow;

class DialerHandler extends Handler {

    final DialerActivity activity;

    DialerHandler(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Carries the loaded contact rows. The number already typed is reapplied as the filter so
        // the new list matches it.
        case 2: {
            activity.contactsList.setMessage(null);
            ContactRow[] contacts = (ContactRow[]) msg.obj;
            activity.contactsList.setContacts(contacts);
            activity.contactsList.setFilter(activity.numberField.getNumber());
            break;
        }
        case 3: {
            activity.refreshView();
            break;
        }
        case 4: {
            activity.contactsList.refresh();
            break;
        }
        case 5: {
            String msgString = (String) msg.obj;
            activity.statusHeader.setAccountStateVisible(true);

            activity.statusHeader.setAccountStateText(
                    activity.getString(R.string.msg_account_state)
                            + ": " + msgString);
            break;
        }
        // SIP register state
        case 8: {
            String text = (String) msg.obj;
            activity.statusHeader.setRegisterStateText(text);
            break;
        }
        }
    }

}
