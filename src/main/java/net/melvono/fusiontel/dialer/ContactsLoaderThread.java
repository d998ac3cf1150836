/*
 * Background thread that builds the dialer's contact rows and posts them to the activity's handler
 * as message code 2. Dummy contacts come first, followed by each address-book contact for which
 * PhoneNumberPicker.countMatches returns a positive count. The array is sized by a first counting
 * pass so that the second pass can fill it.
 */
package net.melvono.fusiontel.dialer;

import android.os.Message;

import com.voipswitch.addressbook.Contact;
import com.voipswitch.addressbook.ContactBook;
import com.voipswitch.dummy.DummyContact;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.contacts.ContactItem;
import net.melvono.fusiontel.contacts.ContactRow;
import net.melvono.fusiontel.contacts.PhoneNumberPicker;

class ContactsLoaderThread extends Thread {

    final DialerActivity activity;

    ContactsLoaderThread(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactBook contactBook = VippieApplication.getContactBook();
        Contact[] contacts = contactBook.getContacts();
        DummyContact[] dummies = VippieApplication
                .getDummyContactManager().getDummyContacts();

        ContactRow[] rows = null;

        int matchingContacts = 0;
        if (contacts != null) {
            for (Contact contact : contacts) {
                int matches = PhoneNumberPicker.countMatches(contact, 1);
                if (matches > 0) {
                    matchingContacts++;
                }
            }
        }

        // With no dummies and no matching contacts, rows stays null and the handler receives a
        // null array.
        int slots = matchingContacts + (dummies != null ? dummies.length : 0);
        if (slots > 0) {
            rows = new ContactRow[slots];
        }

        int idx = 0;
        if (dummies != null) {
            for (DummyContact dummy : dummies) {
                Contact contact = contactBook.getContact(dummy.getUri(),
                        false);
                // Each dummy is attached to the address-book contact fetched by its URI before its
                // row is created.
                contact.setDummyContact(dummy);
                rows[idx++] = ContactItem.create(contact, activity.listMode);
            }
        }

        if (contacts != null) {
            for (Contact contact : contacts) {

                // The match count is recomputed here and must agree with the counting pass,
                // because the array has exactly that many slots after the dummies.
                int matches = PhoneNumberPicker.countMatches(contact, 1);

                if (matches > 0) {
                    rows[idx++] = ContactItem.create(contact, activity.listMode);
                }
            }
        }

        // send message to main loop to refresh ui
        Message message = activity.handler.obtainMessage(2, rows);
        activity.handler.sendMessage(message);
    }

}
