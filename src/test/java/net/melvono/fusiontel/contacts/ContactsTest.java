/*
 * Drives the contacts screens against contacts added through Host: listing, keypad filtering,
 * details, delete with confirmation and failure, pick mode returning a Uri, and background avatar
 * loading into a cache. open starts a screen and waits for the expected row count. rows reads
 * every row through the adapter, while row only finds laid-out children, so tests that click a row
 * first wait for children. waitFor is the shared polling loop and runs main-looper work between
 * polls so background results get delivered.
 */
package net.melvono.fusiontel.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.voipswitch.util.Uri;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /**
     * Polls at most 300 times. Each round sleeps 10 ms of real time and runs 20 ms of queued
     * main-looper work, about 3 s in all. The final assert checks once more, so a condition that
     * turns true in the last round still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    private static ContactsActivity open(Intent intent, final int rows) throws Exception {
        // setClass changes the caller's intent in place; the pick test starts the same intent
        // twice, and the class set is the same both times.
        final ContactsActivity screen = (ContactsActivity) Host.start(intent.setClass(Host.app(), ContactsActivity.class));
        // Waits for both the adapter count and the rows field, so no test reads a half-loaded
        // list; a count that never matches fails inside waitFor.
        waitFor(() -> list(screen).getAdapter().getCount() == rows && screen.rows != null);
        return screen;
    }

    private static ListView list(ContactsActivity screen) {
        return (ListView) screen.contactsList.getChildAt(1);
    }

    /** The texts of each shown row. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> texts = new ArrayList<List<String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row fresh, so this works before layout
            // and includes rows off screen.
            texts.add(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The shown row (laid out in the list) whose first text is name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads text 0 of each laid-out child as the name; a child with no text would throw
            // here instead of being skipped.
            if (Host.texts(list.getChildAt(i)).get(0).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    public static byte[] photo(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank size-by-size bitmap encoded as PNG, where the quality of 100 has no effect; it
        // only supplies a known width to wait for.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static int width(ImageView view) {
        // Returns -1 for a null or non-bitmap drawable, so a wait on a given width cannot pass by
        // accident.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void listsContactsWithNumbersAndFiltersByKeypadDigits() throws Exception {
        // The digit before the colon picks the type: the assertions expect 1 to show as Home and 2
        // as Mobile, with spaces and dashes removed. Carl has no number and is left out, so there
        // are two rows, and Ann comes first though she was added last.
        Host.addContact("Bob Jones", null, "1:777 000");
        Host.addContact("Carl Nonumber", null);
        Host.addContact("Ann Smith", null, "2:555-1234", "sip:ann@example.org");
        ContactsActivity screen = open(new Intent(), 2);
        List<List<String>> rows = rows(list(screen));
        assertEquals("[Ann Smith, Mobile 5551234]", rows.get(0).toString());
        assertEquals("[Bob Jones, Home 777000]", rows.get(1).toString());

        EditText filter = (EditText) screen.findViewById(R.id.contacts_filter);
        // On a phone keypad 266 starts Ann (A on 2, N on 6), and 777 starts Bob's number; neither
        // matches the other contact.
        filter.setText("266");
        assertEquals("Ann Smith", rows(list(screen)).get(0).get(0));
        assertEquals(1, list(screen).getAdapter().getCount());
        filter.setText("777");
        assertEquals("Bob Jones", rows(list(screen)).get(0).get(0));
        assertEquals(1, list(screen).getAdapter().getCount());
    }

    @Test
    public void detailsShowThePhotoAndEachNumberWithItsType() throws Exception {
        Host.addContact("Ann Smith", photo(4), "2:555-1234", "sip:ann@example.org");
        ContactsActivity screen = open(new Intent(), 1);
        waitFor(() -> list(screen).getChildCount() == 1);
        row(list(screen), "Ann Smith").findViewById(R.id.contacts_row_details).performClick();
        final ContactInfoActivity info = (ContactInfoActivity) Host.follow(screen);

        waitFor(() -> width(info.photoView) == 4);
        ListView numbers = (ListView) info.findViewById(R.id.contact_info_numbers);
        assertEquals("[Mobile, 5551234]", Host.texts(numbers.getAdapter().getView(0, null, numbers)).toString());
        assertEquals("[SIP, ann, Presence subscription: disabled]", Host.texts(numbers.getAdapter().getView(1, null, numbers)).toString());
    }

    private static void longPressMenu(ContactsActivity screen, String name, String item) throws Exception {
        waitFor(() -> list(screen).getChildCount() > 0);
        list(screen).showContextMenuForChild(row(list(screen), name));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                // Clicks every item whose text equals item, without stopping at the first; if none
                // matches, nothing is clicked.
                menu.getListView().performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteAsksThenRemovesTheContactAndTellsWhenItFails() throws Exception {
        long bob = Host.addContact("Bob Jones", null, "1:777 000");
        Host.addContact("Ann Smith", null, "2:555-1234");
        ContactsActivity screen = open(new Intent(), 2);

        longPressMenu(screen, "Ann Smith", "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Ann Smith?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(screen).getAdapter().getCount() == 1);
        assertEquals("Bob Jones", rows(list(screen)).get(0).get(0));
        assertEquals(1, VippieApplication.getContactBook().getContacts().length);

        longPressMenu(screen, "Bob Jones", "Delete");
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deletes Bob from the address book directly while the confirm dialog is open, so the
        // screen's own delete fails and shows the error toast.
        Host.addressBook().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob), null, null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.contact_delete_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickModeReturnsTheNumberAndAsksWhichOfSeveral() throws Exception {
        Host.addContact("Bob Jones", null, "1:777 000");
        Host.addContact("Ann Smith", null, "2:555-1234", "sip:ann@example.org");
        Intent pick = new Intent();
        ContactsActivity.setMode(ContactsMode.PICK_PHONE_NUMBER, pick);

        ContactsActivity screen = open(pick, 2);
        // Position 1 is Bob, since rows are in name order; his single number is returned at once
        // with no chooser.
        list(screen).performItemClick(null, 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("777000", ((Uri) shadowOf(screen).getResultIntent().getParcelableExtra("uri")).getNumber());

        screen = open(pick, 2);
        // Ann has a phone number and a SIP address, so a chooser opens; item 1 is the SIP entry,
        // and its Uri carries a user name instead of a number.
        list(screen).performItemClick(null, 0, 0);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SIP ann", chooser.getListView().getAdapter().getItem(1));
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("ann", ((Uri) shadowOf(screen).getResultIntent().getParcelableExtra("uri")).getUserName());
    }

    @Test
    public void photosLoadOffTheUiThreadAndAreCached() throws Exception {
        Host.addContact("Ann Smith", photo(4), "sip:ann@example.org");
        ContactsActivity screen = open(new Intent(), 1);
        Handler ui = new Handler(Looper.getMainLooper());
        AvatarLoader loader = new AvatarLoader();
        final AvatarBitmapCache cache = new AvatarBitmapCache();
        // The cache key is the full SIP address string, which is what the wait below polls.
        loader.loadAvatarWithCallback("sip:ann@example.org", null, cache, screen, ui);
        waitFor(() -> cache.get("sip:ann@example.org") != null);
        assertEquals(4, cache.get("sip:ann@example.org").getWidth());
        assertNotNull(ContactsRepository.getInstance().loadAvatar(ContactsRepository.getInstance().findContact("ann@example.org", true), null));

        final ImageView unknown = new ImageView(screen);
        loader.loadAvatar("sip:nobody@example.org", null, unknown, screen, ui);
        // No contact has this address, yet the view still receives a 64-pixel-wide bitmap, which
        // is distinct from the 4-pixel photo.
        waitFor(() -> width(unknown) == 64);
        loader.shutdown();
    }
}
