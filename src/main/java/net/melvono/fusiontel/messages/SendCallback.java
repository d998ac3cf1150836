/*
 * Sends typed text to the conversation's contact. send keeps the text and starts resolving the
 * activity's contact address, and onAddressResolved then has the activity create the outgoing
 * record and sends it over SIP when registered. When not registered, it posts an alert (handler
 * code 4) and sets the stored record's status to 32 through the application's repository. Send
 * exceptions are only logged, and the returned send flag is logged but not acted on.
 */
package net.melvono.fusiontel.messages;

import android.os.Message;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

class SendCallback implements AddressResolveListener {

    private final AddressResolver resolver;
    private String text;
    final MessagesActivity activity;

    SendCallback(MessagesActivity activity) {
        this.activity = activity;
        resolver = new AddressResolver();
    }

    public synchronized void send(String text) {
        this.text = text;
        String resolvedTo = activity.resolveFrom(activity.contactAddress);
        resolver.resolve(resolvedTo, this);
    }

    @Override
    public void onAddressResolved(String value) {
        ContactRecord m = activity.createMessage(text, false);
        // createMessage may return null, and then nothing is sent or marked.
        if (m != null) {
            if (VippieApplication.getRegistrationState().isRegistered()) {
                Logger.debug(String.format("Sending message to: %s", value));

                try {
                    // getSipPrefix returns "", so the body sent is exactly the text.
                    boolean sent = activity.sendSipMessage(getSipPrefix(m) + text, m.getId());
                    Logger.debug(String.format("SIP message sent: %b", sent));
                }
                catch (Exception e) {
                    Logger.warn("Error while sending message: " + e);
                }
            }
            else {
                Logger.warn(String.format("Sending message to %s failed: not registered", value));
                String msg = activity.getResources().getString(R.string.regstate_default_error);
                // alert message
                Message uiMsg = activity.handler.obtainMessage(4, msg);
                // The alert is posted rather than shown directly, so the dialog is built on the
                // handler's thread.
                activity.handler.sendMessage(uiMsg);

                markFailed(m);
            }
        }
    }

    private String getSipPrefix(ContactRecord record) {
        return "";
    }

    private void markFailed(ContactRecord m) {
        // Marks the record by id through the repository; the local record m is not changed here.
        VippieApplication.getMessageRepository().updateStatus(m.getId(), 32);
    }

    @Override
    public void onAddressUnresolved(String value) {
        Logger.error("MessagesActivity - unresolved address: " + value);
    }
}
