/*
 * Handles taps, selection and context-menu actions on contact-list rows for a ContactsActivity,
 * and supplies each row's photo and icons. Each callback casts the row to ContactItem and then
 * forwards to the activity or to the application's contact manager. Selection branches on the
 * activity's mode: PICK_PHONE_NUMBER returns a number to the caller, and every other mode opens
 * the contact. Deletion goes through a confirmation dialog whose listener calls back into
 * deleteContact.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.voipswitch.contacts.Contact;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

class ContactListHandler implements ContactDisplay, ContactMenuListener {
    /**
     * Package-visible so DeleteConfirmListener can reach the activity to show a delete error.
     */
    final ContactsActivity activity;
    
    ContactListHandler(ContactsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onContactClick(Contact contact) {
        activity.hideKeyboard();
        activity.showDetails(contact);
    }
    
    @Override
    public Bitmap getPhoto(Contact contact) {
        return VippieApplication.getContactManager().getPhoto(contact, activity.defaultPhoto);
    }

    @Override
    public int getIconRes(Contact c) {
        return getContactIconRes();
    }
    
    public int getContactIconRes() {
        return R.drawable.ic_list_contact;
    }

    @Override
    public boolean isSelectable(Contact contact) {
        return true;
    }
    
    @Override
    public int getDetailsIconRes(Contact contact) {
        return R.drawable.ic_list_details;
    }
    
    @Override
    public void onItemSelected(ContactRow row) {
        // Rows reaching this handler must be ContactItem; any other ContactRow subtype throws
        // ClassCastException here.
        ContactItem item = (ContactItem)row;
        activity.hideKeyboard();
        handleSelection(item.getContact());    
    }
    
    private void handleSelection(Contact contact) {
        // Only PICK_PHONE_NUMBER has its own branch; every other mode opens the contact with 0 and
        // the activity's numberFilter.
        switch (activity.mode) {
            case PICK_PHONE_NUMBER:
                pickPhoneNumber(contact);
                break;
            default:
                VippieApplication.openContact(activity, contact, 0, activity.numberFilter);
        }
    }

    private void pickPhoneNumber(Contact contact) {
        Logger.debug(String.format("Picked contact: %s", contact.getName()));
        // More than one number matching numberFilter makes the user choose, so two matching
        // numbers open the chooser; otherwise findFirstUri's result is returned at once.
        if (PhoneNumberPicker.countMatches(contact, activity.numberFilter) > 1) {
            activity.choosePhoneNumber(activity, contact);
        }
        else {
            activity.returnPickedUri(PhoneNumberPicker.findFirstUri(contact, activity.numberFilter));
        }
    }

    @Override
    public void createContextMenu(
            ContactRow row, 
            ContextMenu menu, 
            View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        
        ContactItem item = (ContactItem)row;
        
        menu.setHeaderTitle(
                VippieApplication.getDisplayName(
                        item.getContact(), 
                        null));
        // These item ids must match the cases in onContextItemSelected; the add order sets the
        // display order, so Delete (id 3) appears last.
        menu.add(0, 1, 0 , R.string.menu_details);            
        menu.add(0, 2, 0 , R.string.menu_edit);            
        menu.add(0, 4, 0 , R.string.menu_call);
        menu.add(0, 5 , 0 , R.string.menu_send_msg);
        menu.add(0, 3, 0 , R.string.menu_delete);            
    }
    
    @Override
    public boolean onContextItemSelected(ContactRow row, int position, MenuItem item) {
        ContactItem contactItem = (ContactItem)row;
        boolean result = true;
        Contact c = contactItem.getContact();
        switch (item.getItemId()) {
        case 3:
            confirmDelete(c);
            break;
        case 4:
            this.activity.callContact(c);
            break;
        case 2:
            activity.editContact(c);
            break;
        case 1:
            activity.showDetails(c);
            break;
        case 5:
            activity.sendMessage(c);
            break;
        default:
            // Ids not handled here go to the activity, and its result decides whether the event
            // counts as consumed.
            result = this.activity.handleContextItem(position, item);
        }
        return result;
    }

    private void confirmDelete(Contact c) {
        activity.confirmDelete(c.getName(), new DeleteConfirmListener(this, c));
    }

    /**
     * Returns false both when the manager reports failure and when it throws; the exception is
     * only logged.
     */
    final boolean deleteContact(Contact contact) {
        boolean result = false;
        try {
            result = VippieApplication.getContactManager().deleteContact(contact);
        } 
        catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
}
