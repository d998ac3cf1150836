package net.melvono.fusiontel.activation;

/**
 * The activation handler this build selects (BalanceManager): nothing to activate, so a trigger
 * changes nothing.
 */
public class NoOpActivator implements ActivationHandler {
    @Override
    public void onTrigger(ActivationTrigger trigger) {
    }
}
