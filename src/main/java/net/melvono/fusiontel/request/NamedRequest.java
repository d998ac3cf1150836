/*
 * Binds one request to its credentials and parameters when it is constructed, and hands that
 * AuthRequest to AsyncRequestTask through createRequest.
 */
package net.melvono.fusiontel.request;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.settings.AppSettings;
import net.melvono.fusiontel.util.StringUtil;

/**
 * One operator web request of the given type, made with the given user and password and
 * parameters; its answer goes to onResult.
 */
public abstract class NamedRequest extends AsyncRequestTask {
    private final AuthRequest request;

    public NamedRequest(AuthRequest type, String[] auth, String... parameters) {
        // Copies only the type's name into a new AuthRequest, so a task never changes the shared
        // RequestType constants.
        request = new AuthRequest(type.getName());
        request.setAuthParameters(auth);
        request.setParameters(parameters);
    }

    /** The SIP account's user and password, or null while none is set. */
    public static String[] account() {
        AppSettings settings = VippieApplication.getSettings();
        // A blank user name gives null rather than an array, so no credentials are built with an
        // empty user.
        return StringUtil.isBlank(settings.getUserName()) ? null : new String[] { settings.getUserName(), settings.getPassword() };
    }

    @Override
    public AuthRequest createRequest() {
        return request;
    }
}
