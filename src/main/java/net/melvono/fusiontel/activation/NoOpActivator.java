package net.melvono.fusiontel.activation;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.ResultCode;

/**
 * The activation handler this build selects (BalanceManager): nothing to activate, so a trigger
 * changes nothing and any code finishes the activation.
 */
public class NoOpActivator implements ActivationHandler {
    @Override
    public void onTrigger(ActivationTrigger trigger) {
    }

    @Override
    public void activate(String code, ActivationCallback callback) {
        callback.onActivationDone(true, new ActivationResult(ResultCode.OK, new String[0]));
    }
}
