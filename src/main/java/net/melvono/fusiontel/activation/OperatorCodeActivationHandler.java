/*
 * Sends under the kind "operator_code" with no extra data; the Tagged marker is its only other
 * difference.
 */
package net.melvono.fusiontel.activation;

import net.melvono.fusiontel.balance.marker.Tagged;

/**
 * An operator's code, which also tags the build as that operator's.
 */
public class OperatorCodeActivationHandler extends CodeActivationHandler implements Tagged {
    public OperatorCodeActivationHandler() {
        super("operator_code", false);
    }
}
