/*
 * Sends under "sip_license". The no-argument form leaves recheck off; passing true reopens the
 * code prompt at every registration.
 */
package net.melvono.fusiontel.activation;

/**
 * A licence serial for the SIP account it is checked with; with recheck, checked again at every
 * registration.
 */
public class SipLicenseActivationHandler extends CodeActivationHandler {
    public SipLicenseActivationHandler() {
        this(false);
    }

    public SipLicenseActivationHandler(boolean recheck) {
        super("sip_license", recheck);
    }
}
