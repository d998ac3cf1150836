package net.melvono.fusiontel.request;

/**
 * The operator web requests the app makes.
 */
public final class RequestType {
    /** Provisioning login: answers the SIP server, its port, the tunnel ports and tunnel remote ports. */
    public static final AuthRequest Login = new AuthRequest("login");
    public static final AuthRequest Balance = new AuthRequest("balance");

    private RequestType() {
    }
}
