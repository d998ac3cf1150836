/*
 * Names every operator request as a shared AuthRequest constant. NamedRequest reads only the name
 * from a constant and puts each task's parameters in a copy of its own.
 */
package net.melvono.fusiontel.request;

/**
 * The operator web requests the app makes.
 */
public final class RequestType {
    /** Provisioning login: answers the SIP server, its port, the tunnel ports and tunnel remote ports. */
    public static final AuthRequest Login = new AuthRequest("login");
    /** The account's balance. */
    public static final AuthRequest Balance = new AuthRequest("balance");
    /** A prefix: its destination, price per minute and the longest call the balance buys, in seconds. */
    public static final AuthRequest Rate = new AuthRequest("rate");
    /** Source, destination and connection type: the callback's id. */
    public static final AuthRequest Callback = new AuthRequest("callback");
    /** A callback's id: its state. */
    public static final AuthRequest CallbackStatus = new AuthRequest("callback_status");
    /** A callback's id: ends its calls. */
    public static final AuthRequest CallbackHangup = new AuthRequest("callback_hangup");
    /** The kind of activation and its code (and data): whether the licence server accepts it. */
    public static final AuthRequest Activation = new AuthRequest("activation");

    /**
     * Private so that no instances are made; the class exists only to hold the constants.
     */
    private RequestType() {
    }
}
