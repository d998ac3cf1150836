/*
 * Keeps one static SipEndpoint, built by create() or by the first call that needs it, so settings
 * made before init already land on it; release() discards it. The listener is kept statically as
 * well and is handed to each new endpoint.
 */
package com.voipswitch.pjsipwrapper;

import android.content.Context;

/**
 * Stand-in for the maker's JNI wrapper of the native SIP stack: the same static calls, handed on
 * to one SipEndpoint (JAIN-SIP). Calls return 0 for success and ids >= 0, as the native ones do;
 * results come back through the listener. Settings without an effect on the wire (STUN, TURN, ICE,
 * QoS, TLS, tunnel, codecs) are kept as given.
 */
public final class PJSIPWrapper {
    private static SipEndpoint endpoint;
    private static PJSIPWrapperListener listener;

    private PJSIPWrapper() {
    }

    public static synchronized int create() {
        if (endpoint == null) {
            endpoint = new SipEndpoint();
            endpoint.setListener(listener);
        }
        return 0;
    }

    private static synchronized SipEndpoint endpoint() {
        create();
        return endpoint;
    }

    public static synchronized void setListener(PJSIPWrapperListener l) {
        listener = l;
        if (endpoint != null) {
            endpoint.setListener(l);
        }
    }

    public static int init(Context context, int transport, String srvDomain, boolean autoDetectLocalAddress, boolean unused) {
        return endpoint().init(transport);
    }

    public static int main() {
        return endpoint().start();
    }

    /** Stops the stack; the next create() starts from fresh settings. */
    public static synchronized int release() {
        if (endpoint == null) {
            return 1;
        }
        int status = endpoint.release();
        endpoint = null;
        return status;
    }

    public static void setOutboundProxy(String[] proxies) {
        endpoint().outboundProxy = proxies == null ? new String[0] : proxies;
    }

    public static void setStunServer(String server) {
        endpoint().stunServer = server;
    }

    public static void setLocalSipPort(int port) {
        endpoint().localSipPort = port;
    }

    public static void setQoSEnabled(boolean enabled) {
        endpoint().qos = enabled;
    }

    public static void setIceEnabled(boolean enabled) {
        endpoint().ice = enabled;
    }

    public static void setTurnServer(boolean enabled, String server, String realm, String user, String password) {
        endpoint().turn = new Object[] { enabled, server, realm, user, password };
    }

    public static void setTransportSecurity(int streamEncryption, int secureSignalling, String certificatePath) {
        endpoint().transportSecurity = new Object[] { streamEncryption, secureSignalling, certificatePath };
    }

    public static void setT1Timeout(int timeout) {
        endpoint().t1 = timeout;
    }

    public static void setUserAgent(String userAgent) {
        endpoint().userAgent = userAgent;
    }

    /**
     * realm "*" answers any realm. contact is the registrar's own URI as the code builds it; the
     * endpoint registers its listening address instead. The three flags are kept.
     */
    public static int registerAccount(String from, String regUri, String realm, String password, String regId, String contact,
            boolean register, boolean publicPresence, boolean vipp) {
        return endpoint().registerAccount(from, regUri, password, regId, new boolean[] { register, publicPresence, vipp });
    }

    public static int removeAccount(int accountId) {
        return endpoint().removeAccount(accountId);
    }

    public static int[] getAccounts() {
        return endpoint().getAccounts();
    }

    public static int makeCall(int accountId, String uri, boolean video) {
        return endpoint().makeCall(accountId, uri, video);
    }

    public static int hangupCall(int callId) {
        return endpoint().hangup(callId);
    }

    public static int answerCall(int callId, int code, boolean video) {
        return endpoint().answerCall(callId, code, video);
    }

    public static int dialDTMF(int callId, String digits, int method) {
        return endpoint().sendDtmf(callId, digits, method);
    }

    public static int setCallHold(int callId, boolean hold) {
        return endpoint().setHold(callId, hold);
    }

    public static int setCallVideo(int callId, boolean video) {
        return endpoint().setVideo(callId, video);
    }

    /**
     * Only records the call id; no audio is mixed here, unlike PJSIP's conference bridge, which
     * connects the calls' media.
     */
    public static void addToConference(int callId) {
        endpoint().setConference(callId, true);
    }

    public static void removeFromConference(int callId) {
        endpoint().setConference(callId, false);
    }

    public static int transferCall(int callId, String uri) {
        return endpoint().transfer(callId, uri);
    }

    public static int transferCalls(int src, int dst) {
        return endpoint().transferCalls(src, dst);
    }

    public static int sendSMS(int accountId, String body, String uri, String from, String mime, String encoding, String confirmationId) {
        return endpoint().sendMessage(accountId, body, uri, from, mime, encoding, confirmationId);
    }

    /**
     * The priorities are only stored: the SDP always offers PCMU, PCMA and telephone-event, plus
     * H264 for video. PJSIP instead orders its offer by these priorities and drops a codec given
     * 0.
     */
    public static void setCodecPriority(String codec, int sampleRate, int priority) {
        endpoint().codecs.put(codec + "/" + sampleRate, new int[] { priority });
    }

    public static void setTunnelPort(int port) {
        endpoint().tunnel[0] = port;
    }

    public static void setTunnelIP(String ip) {
        endpoint().tunnel[1] = ip;
    }

    public static void setTunnelAddresses(String mainIp, int mainPort, String backupIp, int backupPort, String internalIp, int internalPort) {
        Object[] tunnel = endpoint().tunnel;
        Object[] given = { mainIp, mainPort, backupIp, backupPort, internalIp, internalPort };
        System.arraycopy(given, 0, tunnel, 2, given.length);
    }

    public static int publishMyPresence(int accountId, int state, String note) {
        return endpoint().publish(accountId, state, note);
    }

    public static int subscribeForPresence(String uri, boolean subscribe) {
        return endpoint().subscribe(uri, subscribe);
    }

    public static int sendPresenceSubscribeRequestResponse(int accountId, String uri, boolean accept) {
        return endpoint().answerSubscription(accountId, uri, accept);
    }
}
