package net.melvono.fusiontel.activation;

/**
 * The build's activation handler, consulted at each ActivationTrigger; SerialInput hands it the
 * codes the user gives.
 */
public interface ActivationHandler {
    /** Must not block: it runs where the trigger happens (the main thread). */
    void onTrigger(ActivationTrigger trigger);

    /** Checks the code; the answer goes to the callback on the main thread. */
    void activate(String code, ActivationCallback callback);
}
