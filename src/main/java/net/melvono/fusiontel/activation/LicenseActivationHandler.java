/*
 * Fixes the kind to "license", with no recheck and no extra data.
 */
package net.melvono.fusiontel.activation;

/**
 * A licence serial, checked by the licence server.
 */
public class LicenseActivationHandler extends CodeActivationHandler {
    public LicenseActivationHandler() {
        super("license", false);
    }
}
