package com.voipswitch.pjsipwrapper;

/**
 * Stand-in for the native SIP wrapper's callback interface. Callbacks come on the SIP stack's
 * threads. States and codes are those of the native stack: call states 0 null, 1 calling,
 * 2 incoming, 3 early, 4 connecting, 5 confirmed, 6 disconnected; media states 0 none, 1 active,
 * 2 local hold, 3 remote hold; presence states 0 unknown, 1 online, 2 offline.
 */
public interface PJSIPWrapperListener {
    void onRegState(int accountId, int state, String info);

    void onIncomingCall(int callId, String from, boolean videoRequested);

    void onCallState(int callId, int state, int prevState, String info);

    /**
     * The order is the one the service's SipListener puts into its extras: sender, content type,
     * body, message id.
     */
    void onMessageReceived(String from, String contentType, String body, String messageId);

    void onMessageSendStatus(String to, long confirmationId, int status);

    void onMediaState(int callId, int state);

    void onVideoMode(int callId, int videoMode);

    void onRemoteVideoOffer(int callId);

    void onMwi(int msgCount, String content);

    void onPresence(String uri, int state, String note);

    void onPresenceSubscriptionRequest(String uri);
}
