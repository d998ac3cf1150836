/*
 * Drives the message threads list and the conversation screen under Robolectric, feeding them by
 * inserting records straight into the app's message repository instead of through a SIP or XMPP
 * connection. Small helpers start each activity, read list rows as joined text, check whether a
 * thread title is drawn bold and answer the long-press dialog. The tests then wait on the rendered
 * lists rather than on the inserts, because the screens show stored changes on their own. The last
 * two tests replace the app's SQLite file with one of an older version, reopen it through
 * VippieDatabaseHelper and check what survives the upgrade.
 */
package net.melvono.fusiontel.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageRepository;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.contacts.ContactsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The threads list and the conversation over the message store, without a server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Bare address of the type 1 thread; the same address with the xmpp: prefix must fall into
     * this thread too.
     */
    static final String XMPP_BOB = "bob@xmpp.provider.example";

    /**
     * Every test reaches the same repository through the application, so records inserted here are
     * the ones the activities read.
     */
    static MessageRepository store() {
        return VippieApplication.getMessageRepository();
    }

    /**
     * Sets the status on the message before the insert so the stored record carries it; tests pass
     * 4 for outgoing messages, which then show as Sent, and 0 for incoming ones.
     */
    static ContactRecord stored(ChatMessage message, int status) {
        message.setStatus(status);
        return store().insertMessage(message);
    }

    /**
     * Casts what Host.start returns, so the test fails at once if another activity comes up.
     */
    static MsgThreadsActivity threads() throws Exception {
        return (MsgThreadsActivity) Host.start(new Intent(Host.app(), MsgThreadsActivity.class));
    }

    /**
     * Builds the intent through MessagesActivity.intent from the thread type (0 for the SIP
     * threads here, 1 for XMPP) and the peer's address.
     */
    static MessagesActivity conversation(int type, String address) throws Exception {
        return (MessagesActivity) Host.start(MessagesActivity.intent(Host.app(), type, address));
    }

    /** Each row's texts, joined by " | ". */
    static List<String> rows(ListView list) {
        // Asks the adapter for a fresh view at every position, with null as the view to reuse, so
        // rows the list has not laid out are rendered too.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", Host.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Whether the thread's title is bold, drawn into row (a row to reuse) or a new one. */
    static boolean bold(ListView list, int position, View row) {
        // Passing a previously used row lets a test check that a reused view loses the bold of the
        // thread drawn into it before.
        TextView title = (TextView) list.getAdapter().getView(position, row, list).findViewById(R.id.messages_threads_list_row_address);
        // Bold is accepted in either form the adapter may use, the paint's fake-bold flag or a
        // typeface with the BOLD bit; a null typeface without fake bold counts as not bold.
        return title.getPaint().isFakeBoldText() || title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** Long-presses the row and picks the action from the dialog that comes up. */
    static void longPress(ListView list, int position, int action) {
        // Calls the listener directly with a null view and the position as id, then reads the
        // latest dialog from ShadowDialog, so the long press must show its dialog before this call
        // returns.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative action presses the positive button, as when a thread delete is confirmed; any
        // other value is the index of the dialog item to click.
        if (action < 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            dialog.getListView().performItemClick(null, action, action);
        }
    }

    /**
     * Formats the hour and minute in the default time zone, e.g. 14:05; expected rows match
     * because they format the same Date that was stored.
     */
    static String time(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    @Test
    public void threadsListShowsSipAndXmppConversationsUnreadUntilOpened() throws Exception {
        // Adds a contact for number 1002 with a photo 4 wide, so the SIP thread gets a name and an
        // icon.
        Host.addContact("Bob Jones", ContactsTest.photo(4), "2:1002");
        MsgThreadsActivity screen = threads();
        TextView info = (TextView) screen.findViewById(R.id.messages_threads_info);
        // With an empty store the info text must show No messages before anything is inserted.
        Host.await(() -> info.isShown() && info.getText().toString().equals("No messages"));

        Date now = new Date();
        // Two SIP messages with 1002 and one XMPP message make two threads: the SIP one counts 2
        // and is named after the contact, the XMPP one has no contact and shows its address.
        stored(ChatMessage.outgoing(0, "1002", "Are you there?", now), 4);
        stored(ChatMessage.create(0, "1002", "Yes, here I am, with a long answer for you", now), 0);
        stored(ChatMessage.create(1, XMPP_BOB, "Hi", now), 0);
        ListView list = screen.threadsList;
        Host.await(() -> list.getAdapter().getCount() == 2 && !info.isShown());
        // The expected preview is the latest message's first 32 characters followed by three dots,
        // and each thread shows the time of the stored Date.
        assertEquals("[Bob Jones (2) | Yes, here I am, with a long answ... | " + time(now) + ", "
                + XMPP_BOB + " (1) | Hi | " + time(now) + "]", rows(list).toString());
        // Renders row 0 into a fresh view that is reused below; the unread thread's title is bold.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(bold(list, 0, row));
        // The contact's photo shows on its thread, and not on the XMPP thread the row is reused for.
        ImageView icon = (ImageView) row.findViewById(R.id.messages_threads_list_row_icon);
        // The photo may load after the row is drawn, so the row is redrawn into the same view
        // until the icon is 4 wide.
        Host.await(() -> list.getAdapter().getView(0, row, list) != null && ContactsTest.width(icon) == 4);
        // Drawing the XMPP thread into that same view must clear the icon, or the recycled row
        // would keep the contact's photo.
        list.getAdapter().getView(1, row, list);
        assertNull(icon.getDrawable());

        // Opening the thread marks it read, which removes the bold from row 0 while the unopened
        // row 1 stays bold.
        list.performItemClick(null, 0, 0);
        MessagesActivity chat = (MessagesActivity) Host.follow(screen);
        Host.await(() -> chat.adapter.getCount() == 2 && !bold(list, 0, row));
        // Outgoing rows read Me and Sent Today, incoming rows the contact's name and Today, in
        // stored order.
        assertEquals("[Me | Are you there? | Sent Today " + time(now) + ", Bob Jones | Yes, here I am, with a long answer for you | Today "
                + time(now) + "]", rows(chat.messageList).toString());
        assertEquals("Bob Jones", chat.getTitle());
        assertTrue(bold(list, 1, null));
    }

    @Test
    public void deletesAMessageAndAThread() throws Exception {
        stored(ChatMessage.outgoing(0, "1002", "One", new Date()), 4);
        stored(ChatMessage.create(0, "1002", "Two", new Date()), 0);
        stored(ChatMessage.create(1, XMPP_BOB, "Hi", new Date()), 0);
        // Opens the SIP conversation directly, without going through the threads screen.
        MessagesActivity chat = conversation(0, "1002");
        Host.await(() -> chat.adapter.getCount() == 2);
        // Item 0 of the message's dialog deletes the first message, so only Two is left in the
        // store for 1002.
        longPress(chat.messageList, 0, 0);
        Host.await(() -> chat.adapter.getCount() == 1);
        assertEquals("Two", ((ContactRecord) store().findByAddress(0, "1002").get(0)).getBody());

        MsgThreadsActivity screen = threads();
        // The SIP thread lists first; confirming its delete must leave only the XMPP thread in the
        // list.
        Host.await(() -> screen.threadsList.getThreadCount() == 2);
        longPress(screen.threadsList, 0, -1);
        Host.await(() -> screen.threadsList.getThreadCount() == 1);
        // getThreads(0) being empty shows the messages left the store, not just the list.
        assertEquals(0, store().getThreads(0).size());
        assertEquals(XMPP_BOB, screen.threadsList.getThread(0).getAddress());
    }

    /** An XMPP contact's messages stored with and without the address prefix make one thread. */
    @Test
    public void addressWithAndWithoutItsPrefixIsOneThread() throws Exception {
        stored(ChatMessage.create(1, XMPP_BOB, "Hi", new Date()), 0);
        // The outgoing copy carries the xmpp: prefix; the wait ends on any thread, and the count
        // must still be 1 with both messages in it.
        stored(ChatMessage.outgoing(1, "xmpp:" + XMPP_BOB, "Hello", new Date()), 4);
        MsgThreadsActivity screen = threads();
        Host.await(() -> screen.threadsList.getThreadCount() > 0);
        assertEquals(1, screen.threadsList.getThreadCount());
        assertEquals(2, screen.threadsList.getThread(0).getMessageCount());
    }

    /**
     * Puts a database of the version, made by the statements and holding one row in table (its
     * column "1002"), in place of the app's; answers the database the app opens from it.
     */
    static SQLiteDatabase upgraded(int version, String table, String column, String... statements) {
        // Closes the app's open handle first so the file can be deleted and replaced.
        VippieDatabaseHelper.closeDatabase();
        Host.app().deleteDatabase("data");
        // Builds the old file with plain SQLite, outside VippieDatabaseHelper, so none of the
        // helper's create or upgrade code runs yet.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Host.app().getDatabasePath("data"), null);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        // One row holding 1002 in the given column, which the tests count after the upgrade.
        ContentValues row = new ContentValues();
        row.put(column, "1002");
        old.insert(table, null, row);
        // Stores the old version number in the file, so reopening through VippieDatabaseHelper
        // finds 10 or 13 and, as the tests check, leaves it at 15.
        old.setVersion(version);
        old.close();
        // init reopens the file from the helper's side; getDatabase hands back the upgraded handle
        // the assertions query.
        VippieDatabaseHelper.init(Host.app());
        return VippieDatabaseHelper.getDatabase();
    }

    /** A database of version 10 is upgraded, not dropped: what it holds outside messages stays. */
    @Test
    public void upgradeFromVersion10KeepsTheOtherTables() throws Exception {
        // The version 10 layout has calllog and a messages table without folder or conf_id; the
        // single calllog row must survive the upgrade.
        SQLiteDatabase db = upgraded(10, "calllog", "number",
                "CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, date text)",
                "CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date text)");
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "calllog"));
        // 15 is the version the helper reaches from both old versions.
        assertEquals(15, db.getVersion());
    }

    /** A database of version 13, whose messages already have conf_id, is upgraded with them. */
    @Test
    public void upgradeFromVersion13KeepsTheMessages() throws Exception {
        // This layout already has folder and conf_id, and its one messages row must be kept rather
        // than dropped.
        SQLiteDatabase db = upgraded(13, "messages", "address",
                "CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, conf_id integer)");
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "messages"));
        assertEquals(15, db.getVersion());
    }
}
