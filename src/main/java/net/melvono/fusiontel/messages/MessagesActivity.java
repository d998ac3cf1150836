/*
 * Runs one message screen: onCreate wires the list, the compose field and the send button,
 * registers with the message repository, and then either waits for a recipient or opens the
 * conversation through showMessages. Messages load on a MessageLoadThread and are marked read in
 * onLoadFinished. Repository callbacks either reload the list or redraw one row. createMessage
 * stores a message and sendSipMessage sends a body under a stored id, with results coming back
 * through sipListener and onMessageSendResult.
 */
package net.melvono.fusiontel.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.Vector;

import com.voipswitch.contacts.Contact;
import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageRepository;
import com.voipswitch.messaging.MessageRepositoryListener;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.contacts.RecipientInputPanel;
import net.melvono.fusiontel.messages.widget.MessagesAdapter;
import net.melvono.fusiontel.messages.widget.MessagesList;

/**
 * One conversation (extras "type" and "address"), or without an address a new message: the
 * recipient is typed or picked, and Send opens the conversation with it and sends. SIP
 * conversations are written here; XMPP ones are shown (they are written in the social hub). Long
 * press on a message offers Resend (a failed one) and Delete. Messages shown are marked read.
 */
public class MessagesActivity extends Activity implements MessageRepositoryListener, AdapterView.OnItemLongClickListener {

    /**
     * The shared application store; this activity registers as its listener in onCreate and
     * unregisters in onDestroy.
     */
    final MessageRepository repository = VippieApplication.getMessageRepository();
    final Handler handler = new MessagesHandler(this);
    /**
     * A raw Vector of ContactRecord; onLoadFinished treats null as empty.
     */
    Vector messages;
    Bitmap avatar;
    MessagesAdapter adapter;
    MessagesList messageList;
    /**
     * Null means a new message with no recipient yet; send, updateViews and the repository
     * callbacks all branch on it.
     */
    String contactAddress;
    /**
     * The conversation's message type: 0 SIP, 1 XMPP, as in ChatMessage.
     */
    private int type;
    private Contact contact;
    private TextView infoText;
    private EditText messageInput;
    private RecipientInputPanel recipientPanel;
    private SendButtonEnabler enabler;
    private final SendCallback sendCallback = new SendCallback(this);
    private final ResendCallback resendCallback = new ResendCallback(this);
    private final FlaggedAddressSender flaggedSender = new FlaggedAddressSender(this);
    private final SipMessageListener sipListener = new SipMessageListener(this);

    /**
     * Builds the launch intent; a null address opens the new-message form.
     */
    public static Intent intent(Context context, int type, String address) {
        return new Intent(context, MessagesActivity.class).putExtra("type", type).putExtra("address", address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        adapter = new MessagesAdapter(this);
        messageList = (MessagesList) findViewById(R.id.messages_list);
        messageList.setAdapter(adapter);
        messageList.setOnItemLongClickListener(this);
        infoText = (TextView) findViewById(R.id.messages_info);
        messageInput = (EditText) findViewById(R.id.messages_input);
        recipientPanel = new RecipientInputPanel(this);
        View send = findViewById(R.id.messages_send);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
        enabler = new SendButtonEnabler(send);
        enabler.watch(messageInput);
        // Registered before the first load starts, so a change made while loading is not missed.
        repository.addListener(this);
        String address = getIntent().getStringExtra("address");
        // With no address extra the screen is in new-message mode: Send also depends on the
        // recipient field, and no load starts until a conversation opens.
        if (address == null) {
            enabler.watch(recipientPanel.getNumberField());
            updateViews();
        } else {
            showMessages(getIntent().getIntExtra("type", 0), address, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this the repository would keep calling, and holding, a finished activity.
        repository.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the recipient panel consumes activity results here.
        recipientPanel.onActivityResult(requestCode, resultCode, data);
    }

    /** A new message goes to the typed recipient first; in a conversation it is sent at once. */
    private void send() {
        if (contactAddress == null) {
            // No conversation yet, so the input text is left in place; if showMessages later runs
            // with send true, this method runs again with contactAddress set and sends that text.
            flaggedSender.resolveAndSend(null, true);
        } else {
            sendCallback.send(messageInput.getText().toString());
            // Cleared only after the text was handed off as a String of its own.
            messageInput.setText("");
        }
    }

    /**
     * Opens a conversation: sets type and address, looks up the contact for the adapter and title,
     * refreshes the views and starts a load. With send true the current input is sent right after.
     */
    void showMessages(int type, String address, boolean send) {
        this.type = type;
        contactAddress = address;
        contact = VippieApplication.getContactManager().findContact(address, true);
        adapter.setContact(contact);
        updateViews();
        refreshMessages();
        if (send) {
            send();
        }
    }

    String resolveFrom(String address) {
        // A null address falls back to the text typed in the recipient field.
        return address != null ? address : recipientPanel.getNumberField().getText().toString();
    }

    void refreshMessages() {
        // Each call starts a new thread with the current type and address, so a load started
        // before showMessages changed them keeps the old ones.
        new MessageLoadThread(this, type, contactAddress).start();
    }

    /**
     * On the loading thread: the incoming SIP messages now shown are read. An XMPP message takes no
     * read flag: the hub reads its status 0 as incoming.
     */
    void onLoadFinished() {
        // messages may still be null if no load has set it; a fresh empty Vector then makes the
        // loop do nothing.
        for (Object record : messages == null ? new Vector() : messages) {
            ContactRecord message = (ContactRecord) record;
            // Example: an incoming SIP message with status 0 becomes 1 and is written back, while
            // one that already has bit 1 is skipped, so repeated loads write nothing new.
            if (message.getType() == 0 && message.getDirection() == 0 && !message.hasStatus(1)) {
                message.setStatus(message.getStatus() | 1);
                repository.updateMessage(message);
            }
        }
    }

    void updateViews() {
        // The recipient panel shows only in new-message mode, and the compose row only for type 0,
        // so XMPP conversations are read-only here.
        recipientPanel.setVisible(contactAddress == null);
        findViewById(R.id.messages_compose).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // The title is the new-message string without an address, otherwise the display name for
        // the contact and address.
        setTitle(contactAddress == null ? getString(R.string.messages_new)
                : VippieApplication.getDisplayName(contact, contactAddress));
    }

    /** In a conversation only the text decides whether Send is enabled. */
    void updateButtons() {
        enabler.unwatch(recipientPanel.getNumberField());
    }

    void showInfoText(int resId) {
        setInfoText(getString(resId));
    }

    void setInfoText(String text) {
        infoText.setText(text);
        // Null hides the info line entirely; any string, even an empty one, shows it.
        infoText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** Stores text as a message of this conversation; null when it was not stored. */
    ContactRecord createMessage(String text, boolean incoming) {
        Date now = new Date();
        ContactRecord message = repository.insertMessage(incoming ? ChatMessage.create(type, contactAddress, text, now)
                : ChatMessage.outgoing(type, contactAddress, text, now));
        // Null both when the store returned nothing and when the id is below 0, so callers check
        // only one thing.
        return message != null && message.getId() >= 0 ? message : null;
    }

    boolean sendSipMessage(String body, long msgId) {
        // msgId is the stored message's id; SipMessageReceiver keys its callback on it, so the
        // status for this id reaches sipListener.
        return SipMessageReceiver.send(contactAddress, body, msgId, sipListener);
    }

    void onMessageSendResult() {
        // Passes the result to the UI thread as handler message 2.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onThreadsChanged(int messageType) {
        // Reloads only for this conversation's type, and never in new-message mode, where nothing
        // is loaded.
        if (messageType == type && contactAddress != null) {
            refreshMessages();
        }
    }

    @Override
    public void onMessageChanged(final ContactRecord message) {
        if (message.getType() != type || contactAddress == null) {
            return;
        }
        // Posted to the UI thread because adapter and list changes must happen there.
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.updateMessage(message);
                // Finds the row by id; message 3 carries the position as arg1 so the handler can
                // redraw just that row.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (((ContactRecord) adapter.getItem(i)).getId() == message.getId()) {
                        handler.obtainMessage(3, i, 0).sendToTarget();
                        return;
                    }
                }
                // Not shown yet: a load may have read it before the change.
                refreshMessages();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ContactRecord message = (ContactRecord) adapter.getItem(position);
        // Resend is offered only for a SIP message this side sent that carries failure bit 32;
        // every other message gets only Delete.
        final boolean failed = message.getDirection() == 1 && message.hasStatus(32) && type == 0;
        String[] actions = failed ? new String[] { getString(R.string.messages_resend), getString(R.string.menu_delete) }
                : new String[] { getString(R.string.menu_delete) };
        new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Resend only in the two-item list; in the one-item list 0 is Delete,
                // which is why failed is checked first.
                if (failed && which == 0) {
                    resendCallback.resendMessage(message);
                } else {
                    repository.deleteMessage(type, message.getId());
                }
            }
        }).show();
        // Returning true consumes the long press, so no ordinary item click follows.
        return true;
    }
}
