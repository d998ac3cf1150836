/*
 * Shows the conversation list: onCreate wires the list and registers with the message repository,
 * and then a ThreadsLoader fills it through handler. Each later repository change starts a
 * ThreadMessagesLoader for the changed message type, posting to the same handler. Avatars arrive
 * through AvatarLoadListener, which onDestroy stops along with unregistering.
 */
package net.melvono.fusiontel.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageRepositoryListener;
import com.voipswitch.messaging.MessageThread;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.messages.widget.MessageThreadsList;

/**
 * The conversations of every message type, newest changes loaded off the UI thread as the store
 * reports them. Tap opens a conversation, long press offers to delete it, the menu starts a new
 * message.
 */
public class MsgThreadsActivity extends Activity implements MessageRepositoryListener, AdapterView.OnItemLongClickListener {

    /**
     * Created with the activity on the main thread, so the loaders' posts are handled there.
     */
    final Handler handler = new MsgThreadsHandler(this);
    MessageThreadsList threadsList;
    private TextView infoText;
    private AvatarLoadListener avatarListener;

    /**
     * Returns a fresh array on each call, so callers may change it: 0 SIP, 1 XMPP.
     */
    static int[] getMessageTypes() {
        return new int[] { 0, 1 };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_threads);
        threadsList = (MessageThreadsList) findViewById(R.id.messages_threads_list);
        infoText = (TextView) findViewById(R.id.messages_threads_info);
        avatarListener = new AvatarLoadListener(this);
        // Avatar images come back through avatarListener, which is stopped in onDestroy.
        threadsList.setImageReadyCallback(avatarListener);
        threadsList.setOnItemClickListener(new ThreadClickListener(this));
        threadsList.setOnItemLongClickListener(this);
        // Registered before the first load, so a change during that load triggers a reload of its
        // own.
        VippieApplication.getMessageRepository().addListener(this);
        ThreadsLoader loader = new ThreadsLoader();
        loader.setHandler(handler);
        loader.start();
    }

    @Override
    protected void onDestroy() {
        VippieApplication.getMessageRepository().removeListener(this);
        // Stops avatar delivery so no image arrives for a destroyed activity.
        avatarListener.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same id that onOptionsItemSelected checks.
        menu.add(0, R.id.messages_new, 0, R.string.messages_new);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.messages_new) {
            // With no extras, MessagesActivity opens in new-message mode.
            startActivity(new Intent(this, MessagesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThreadsChanged(int messageType) {
        // Starts a new thread per change, so several quick changes start several loaders, each for
        // one type.
        ThreadMessagesLoader loader = new ThreadMessagesLoader(messageType);
        loader.setHandler(handler);
        loader.start();
    }

    /** A message read or sent changes its thread's row. */
    @Override
    public void onMessageChanged(ContactRecord message) {
        // Reloads every thread of the message's type, not just its row.
        onThreadsChanged(message.getType());
    }

    void openThread(MessageThread thread) {
        // Type and address pick the conversation that MessagesActivity opens.
        startActivity(MessagesActivity.intent(this, thread.getType(), thread.getAddress()));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Captured as final so the dialog's button acts on the thread that was pressed.
        final MessageThread thread = threadsList.getThread(position);
        new AlertDialog.Builder(this).setMessage(getString(R.string.contact_delete_confirm, thread.getAddress()))
                .setPositiveButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every message of this type with this address; this code does not
                        // edit the list itself.
                        VippieApplication.getMessageRepository().deleteByAddress(thread.getType(), thread.getAddress());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
        // Consumes the long press so no item click opens the thread.
        return true;
    }

    void showInfoText(int resId) {
        setInfoText(getString(resId));
    }

    void setInfoText(String text) {
        infoText.setText(text);
        // Null hides the line; any string shows it.
        infoText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
