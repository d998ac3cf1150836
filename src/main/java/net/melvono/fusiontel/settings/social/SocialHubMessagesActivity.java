package net.melvono.fusiontel.settings.social;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.TitlePanel;
import net.melvono.fusiontel.messages.SendButtonEnabler;
import net.melvono.fusiontel.service.chat.ConversationController;
import net.melvono.fusiontel.service.chat.ConversationListener;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.MessageThread;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.util.ActivationNotifier;
import net.melvono.fusiontel.widget.Button;

/**
 * Chat screen for one HubContact. The contact arrives as the serializable "EXTRA_CONTACT" extra,
 * and messages load through a ConversationController whose callbacks go to SocialHubCallback.
 */
public class SocialHubMessagesActivity extends ListActivity {
    MessageAdapter messageAdapter;
    TitlePanel titlePanel;
    private Button sendButton;
    EditText messageInput;
    ConversationController messageLoader;
    private TextView statusView;
    private SendButtonEnabler composer;
    HubContact conversation;
    private ConversationListener messageListener = new SocialHubCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the platform throws. The custom
        // title layout can only be applied after the content is set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sh_messages);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
            R.layout.custom_activity_title);
        getWindow()
            .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Views must exist before onNewIntent runs below, because updateHeader writes to
        // titlePanel.
        setupViews();
        messageLoader = new ConversationController();
        messageLoader.setListener(messageListener);
        registerForContextMenu(getListView());
        // The launch intent takes the same path as later intents, so the first contact is stored
        // here and its messages load in onResume.
        onNewIntent(getIntent());
    }

    private void setupViews() {
        statusView = (TextView)findViewById(R.id.messages_message);
        sendButton = (Button)findViewById(R.id.btn_message_send);
        sendButton.setOnClickListener(new SendClickListener(this));
        messageInput = (EditText)findViewById(R.id.edt_message_content);
        composer = new SendButtonEnabler(sendButton);
        composer.watch(messageInput);
        messageAdapter = new MessageAdapter(this);
        setListAdapter(messageAdapter);
        final View titleView = findViewById(R.id.activity_title_panel);
        titlePanel = new TitlePanel(titleView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading text stays until showStatusMessage is called again; passing 0 hides it.
        showStatusMessage(R.string.msg_loading);
        loadMessages();
        ActivationNotifier.clearMessageNotification(getApplicationContext());
    }

    private void loadMessages() {
        // Opens whatever conversation onNewIntent stored last.
        messageLoader.openConversation(conversation);
    }

    @Override
    protected void onPause() {
        if (messageAdapter != null) {
            // changeCursor closes the old cursor, so no message cursor stays open while paused;
            // onResume loads it again.
            messageAdapter.changeCursor(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (messageLoader != null) {
            messageLoader.shutdown();
            messageLoader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is required. Without it contact is null and the equals call below throws
        // NullPointerException.
        HubContact contact = 
            (HubContact)intent.getSerializableExtra("EXTRA_CONTACT");
        // The same contact keeps the current header. Only a different contact replaces
        // conversation and redraws the title.
        if (!contact.equals(conversation)) {
            Logger.info("MessagesActivity: Loading messages for addres: "
                + contact.getJid());
            conversation = contact;
            updateHeader();
        }
        Logger.debug(String
            .format("MessagesActivity address: %s ", contact.getJid()));
    }

    private void updateHeader() {
        // The title falls back to the JID when the contact has no name.
        if (conversation.getName() != null) {
            titlePanel.setTitle(conversation.getName());
        } else {
            titlePanel.setTitle(conversation.getJid());
        }
        int iconResource = XmppPresence.getPresenceIcon(conversation.getCount());
        titlePanel.setPresenceIcon(iconResource);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = 
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        }
        catch (ClassCastException e) {
            Logger.error(e);
            return;
        }
        menu.setHeaderTitle(conversation.getName());
        // Item ids 2 and 1 must match the cases in onMenuItemSelected.
        menu.add(0, 2, 0, R.string.menu_copy_to_clipboard);
        menu.add(0, 1, 0, R.string.menu_delete);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result;
        AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Without AdapterContextMenuInfo the item is not from the list's context menu, so it gets
        // the default handling.
        if (info == null) {
            result = super.onMenuItemSelected(featureId, item);
        } else {
            // The adapter item at info.position is its cursor, moved to that row.
            Cursor cursor = (Cursor)messageAdapter.getItem(info.position);
            final MessageThread thread = MessageThread.fromCursor(cursor);

            switch (item.getItemId()) {
                case 1:
                    messageLoader.deleteMessage(thread.getMessage());
                    result = true;
                    break;

                case 2:
                    copyToClipboard(thread.getMessage());
                    result = true;
                    break;
                default:
                    result = super.onMenuItemSelected(featureId, item);
                    break;
            }
        }
        return result;
    }

    private void copyToClipboard(ContactRecord msg) {
        ClipboardManager clipboard = 
            (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(msg.getBody());
    }

    protected void showStatusMessage(int resourceId) {
        // 0 means no message: the status view is hidden and no string is looked up.
        if (resourceId == 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(resourceId);
        }
    }

    /**
     * Hides the soft keyboard first, then empties the input field.
     */
    final void clearInput() {
        InputMethodManager imm = 
            (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        messageInput.setText("");

    }

    final void showNotRegisteredError() {
        Toast.makeText(this, R.string.xmpp_not_registered_error,
            Toast.LENGTH_LONG).show();
    }
}
