/*
 * Links outgoing SIP messages with their delivery results and stores incoming ones. send registers
 * a callback under the message id before asking SipService to send. onReceive either stores and
 * notifies an incoming message or, for any other action, turns the status code into a stored
 * status and hands it to the callback, which it then removes.
 */
package net.melvono.fusiontel.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.sip.SipMessageCallback;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.ISipService;
import net.melvono.fusiontel.sip.SipManager;
import net.melvono.fusiontel.util.ActivationNotifier;

/**
 * SipService's text-message broadcasts. An incoming SIP MESSAGE is stored as an incoming type-0
 * message from the sender's user name and shown as a notification that opens its conversation. A
 * send status marks the stored message sent (a 2xx answer) or failed (32), and is handed to the
 * callback the message was sent with.
 */
public class SipMessageReceiver extends BroadcastReceiver {

    /**
     * Static so that send and whichever receiver instance gets the status broadcast share it;
     * concurrent because they may run on different threads.
     */
    private static final Map<Long, SipMessageCallback> callbacks = new ConcurrentHashMap<Long, SipMessageCallback>();

    /**
     * Sends body to the user name or SIP address through SipService; the stored message's id goes
     * along as the confirmation id. False when the service is not bound or did not send.
     */
    static boolean send(String to, String body, long id, SipMessageCallback callback) {
        ISipService service = ((SipManager) VippieApplication.getSipManager()).getService();
        if (service == null) {
            return false;
        }
        // Put in before sending, so a status that arrives at once still finds its callback.
        callbacks.put(id, callback);
        try {
            // The binder's order, as SipService hands it on: text, recipient, type, encoding, id.
            if (service.sendMessage(body, to, "text/plain", null, String.valueOf(id))) {
                return true;
            }
        } catch (RemoteException e) {
            Logger.warn("SIP message not sent: " + e);
        }
        // Not sent, so the callback is dropped; no status would ever remove it.
        callbacks.remove(id);
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than MESSAGE_RECEIVED is treated as a send status.
        if ("net.melvono.fusiontel.MESSAGE_RECEIVED".equals(intent.getAction())) {
            // Takes the sender's user part, the same form AddressResolver gives, so the message
            // joins that conversation.
            String from = SipUri.parse(intent.getStringExtra("EXTRA_MESSAGE_FROM")).getUserName();
            String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
            Date now = new Date();
            // create gives type 0 and the inbox folder; the store assigns the id.
            ContactRecord record = VippieApplication.getMessageRepository().insertMessage(ChatMessage.create(0, from, body, now));
            VippieApplication.getSipManager().fireContactRecord(record);
            String name = VippieApplication.getDisplayName(VippieApplication.getContactManager().findContact(from, true), from);
            // Tapping the notification opens the SIP conversation with this sender.
            ActivationNotifier.notifyText(context, name, body, now, MessagesActivity.intent(context, 0, from));
        } else {
            // -1 when the broadcast carries no id.
            long id = intent.getLongExtra("EXTRA_MESSAGE_ID", -1);
            int status = intent.getIntExtra("EXTRA_STATUS", 0);
            // Status by hundreds: 200 or 202 gives 2 and marks the message sent (4), while 404
            // gives 4 and a missing status 0 gives 0, both marking it failed (32).
            VippieApplication.getMessageRepository().updateStatus(id, status / 100 == 2 ? 4 : 32);
            // Removed, so each callback runs at most once.
            SipMessageCallback callback = callbacks.remove(id);
            if (callback != null) {
                callback.onMessageResult(SipUri.parse(intent.getStringExtra("EXTRA_MESSAGE_TO")), status, null);
            }
        }
    }
}
