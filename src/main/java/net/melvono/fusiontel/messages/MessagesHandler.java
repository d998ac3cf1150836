/*
 * Carries out the conversation screen's updates on the handler's thread, for codes posted by the
 * loader, the send callbacks and the list. Code 0 moves the avatar and messages that the
 * background load left in the activity into the adapter and refreshes the views, buttons and
 * empty-list text; code 1 appends one record.
 */
package net.melvono.fusiontel.messages;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.voipswitch.messaging.ContactRecord;

import net.melvono.fusiontel.R;

/**
 * Codes: 0 messages loaded, 1 one new message in obj, 2 avatars loaded, 3 list update for position
 * arg1, 4 an alert with the text in obj.
 */
class MessagesHandler extends Handler {

    final MessagesActivity activity;

    MessagesHandler(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // messages loaded
                onMessagesLoaded(msg);
                break;
            case 1: // new message received
                onMessageReceived(msg);
                break;
            case 2: // avatars loaded
                activity.adapter.notifyDataSetChanged();
                break;
            case 3:
                activity.messageList.update(msg.arg1);
                break;
            case 4: // alert message
                // obj must be a String, or the cast throws.
                new AlertDialog.Builder(activity).setMessage((String) msg.obj)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
        }
    }

    /**
     * Reads activity.avatar and activity.messages, so MessageLoadThread must set them before
     * posting 0. A null or empty message list shows the empty-list text.
     */
    private void onMessagesLoaded(Message msg) {
        activity.adapter.setAvatar(activity.avatar);
        activity.adapter.setMessages(activity.messages);

        activity.updateViews();
        activity.updateButtons();
        if (activity.messages != null && activity.messages.size() > 0) {
            activity.setInfoText(null);
        }
        else {
            activity.showInfoText(R.string.messages_empty_list);
        }
        activity.adapter.notifyDataSetChanged();
    }

    private void onMessageReceived(Message msg) {
        ContactRecord m = (ContactRecord) msg.obj;
        // A null obj is ignored.
        if (m != null) {
            activity.adapter.addMessage(m);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
