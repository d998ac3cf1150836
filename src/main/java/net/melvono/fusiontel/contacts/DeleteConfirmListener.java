/*
 * Dialog click listener that deletes one contact through its ContactListHandler and shows an error
 * when deletion fails.
 */
package net.melvono.fusiontel.contacts;

import android.content.DialogInterface;

import com.voipswitch.contacts.Contact;

import net.melvono.fusiontel.R;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ContactListHandler owner;
    final Contact contact;
    
    DeleteConfirmListener(ContactListHandler owner, Contact contact) {
        this.owner = owner;
        this.contact = contact;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so this deletes on any button this listener is
        // attached to.
        if (!owner.deleteContact(contact)) {
            owner.activity.showError(R.string.contact_delete_error);
        }
    }
}
