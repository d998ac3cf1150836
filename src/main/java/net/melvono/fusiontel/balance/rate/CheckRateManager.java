/*
 * Sends one rate request per prefix and hands its answer to every registered listener through
 * notifyListeners. Subclasses use notifyListeners too, to deliver answers they get another way.
 */
package net.melvono.fusiontel.balance.rate;

import java.util.concurrent.CopyOnWriteArraySet;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.NamedRequest;
import net.melvono.fusiontel.request.RequestType;
import net.melvono.fusiontel.request.ResultCode;

/**
 * Rates from the operator's web request "rate", made with the SIP account.
 */
public class CheckRateManager implements CheckRateService {

    /**
     * Copy-on-write, so listeners may be added or removed while an answer is being delivered.
     */
    private final CopyOnWriteArraySet<CheckRateListener> listeners = new CopyOnWriteArraySet<CheckRateListener>();

    @Override
    public void addListener(CheckRateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(CheckRateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void checkRate(final String prefix) throws Exception {
        new NamedRequest(RequestType.Rate, NamedRequest.account(), prefix) {
            @Override
            public void onResult(ActivationResult result) {
                // An answer counts only with OK and at least three items, taken in order as
                // destination, rate and duration. For example, data of two items gives all three
                // as null, the same as a failed request.
                String[] rate = ResultCode.OK.equals(result.getResultCode()) && result.getData().length >= 3 ? result.getData() : new String[3];
                notifyListeners(prefix, rate[0], rate[1], rate[2]);
            }
        }.execute();
    }

    /**
     * Package-private so VpsCheckRate can pass its SIP client's answers to the same listeners.
     */
    void notifyListeners(String prefix, String destination, String rate, String duration) {
        for (CheckRateListener listener : listeners) {
            listener.onRateChecked(prefix, destination, rate, duration);
        }
    }
}
