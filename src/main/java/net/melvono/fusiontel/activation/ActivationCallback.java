/*
 * Defines the callback through which an activation handler reports the outcome of one code check.
 */
package net.melvono.fusiontel.activation;

import net.melvono.fusiontel.request.ActivationResult;

public interface ActivationCallback {
    /** finished: the app is activated; else the result tells why not. */
    void onActivationDone(boolean finished, ActivationResult result);
}
