package net.melvono.fusiontel.messages;

import com.voipswitch.sip.SipMessageCallback;
import com.voipswitch.sip.SipUri;

class SipMessageListener implements SipMessageCallback {

    final MessagesActivity activity;

    SipMessageListener(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessageResult(SipUri to, int accepted, String reason) {
        // to, accepted and reason are ignored. Every result triggers the same callback.
        activity.onMessageSendResult();
    }

    @Override
    public void onMessageStatus(SipUri to, int status) {
    }
}
