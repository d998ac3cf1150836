/*
 * Adds the settings' display name as the single value after the code, so the request carries
 * [kind, code, displayName].
 */
package net.melvono.fusiontel.activation;

import net.melvono.fusiontel.VippieApplication;

/**
 * A code sent with the user's data (the display name).
 */
public class CodeWithUserDataActivationHandler extends CodeActivationHandler {
    public CodeWithUserDataActivationHandler() {
        this("code_user_data");
    }

    /**
     * Lets subclasses keep this data under another kind; recheck stays off.
     */
    protected CodeWithUserDataActivationHandler(String kind) {
        super(kind, false);
    }

    @Override
    protected String[] data() {
        return new String[] { VippieApplication.getSettings().getDisplayName() };
    }
}
