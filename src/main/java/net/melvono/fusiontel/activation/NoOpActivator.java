/*
 * Never activates: triggers are ignored, and every code gets an AUTH_FAIL result with no values,
 * delivered inside activate() itself.
 */
package net.melvono.fusiontel.activation;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.ResultCode;

/**
 * The activation handler this build selects (BalanceManager): nothing to activate, so a trigger
 * changes nothing and no code is taken: every one is refused.
 */
public class NoOpActivator implements ActivationHandler {
    @Override
    public void onTrigger(ActivationTrigger trigger) {
    }

    @Override
    public void activate(String code, ActivationCallback callback) {
        callback.onActivationDone(false, new ActivationResult(ResultCode.AUTH_FAIL, new String[0]));
    }
}
