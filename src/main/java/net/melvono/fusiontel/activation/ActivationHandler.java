package net.melvono.fusiontel.activation;

/**
 * The build's activation handler, consulted at each ActivationTrigger.
 */
public interface ActivationHandler {
    void onTrigger(ActivationTrigger trigger);
}
