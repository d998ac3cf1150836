/*
 * Base for handlers that check a code with the server. onTrigger opens SerialInput on each SIP
 * registration until a code is accepted. activate sends the code as an Activation NamedRequest and
 * records whether the answer was OK. The volatile activated flag is the only state the two paths
 * share, and onResult may set it on a different thread from onTrigger.
 */
package net.melvono.fusiontel.activation;

import android.content.Intent;

import net.melvono.fusiontel.SerialInput;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.NamedRequest;
import net.melvono.fusiontel.request.RequestType;
import net.melvono.fusiontel.request.ResultCode;

/**
 * Activation by a code that the licence server must accept: the web request "activation" with
 * the handler's kind, the code and the handler's further data, made with the SIP account. Until
 * a code is accepted (in this process), each registration opens SerialInput for one; with
 * recheck, every registration does. Nothing else activates: no key is kept.
 */
public abstract class CodeActivationHandler implements ActivationHandler {
    private final String kind;
    private final boolean recheck;
    private volatile boolean activated;

    protected CodeActivationHandler(String kind, boolean recheck) {
        this.kind = kind;
        this.recheck = recheck;
    }

    /** Further values sent after the code. */
    protected String[] data() {
        return new String[0];
    }

    @Override
    public void onTrigger(ActivationTrigger trigger) {
        if (trigger == ActivationTrigger.ON_SIP_REGISTRATION && (recheck || !activated)) {
            // Cleared before the screen opens, so with recheck an earlier success no longer counts
            // until a new code is accepted.
            activated = false;
            VippieApplication.appContext.startActivity(new Intent(VippieApplication.appContext, SerialInput.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Override
    public void activate(String code, final ActivationCallback callback) {
        String[] data = data();
        // Two fixed slots, then the subclass data: data ["n"] gives [kind, code, "n"], and no data
        // gives [kind, code].
        String[] parameters = new String[data.length + 2];
        parameters[0] = kind;
        parameters[1] = code;
        System.arraycopy(data, 0, parameters, 2, data.length);
        new NamedRequest(RequestType.Activation, NamedRequest.account(), parameters) {
            @Override
            public void onResult(ActivationResult result) {
                // Any result other than OK, even after an earlier success, resets activated to
                // false.
                activated = ResultCode.OK.equals(result.getResultCode());
                callback.onActivationDone(activated, result);
            }
        }.execute();
    }
}
