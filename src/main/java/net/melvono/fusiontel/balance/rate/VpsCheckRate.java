/*
 * Takes rates from the SIP client instead of the web request: checkRate asks the client, and the
 * client's onRate answer goes to the inherited listeners.
 */
package net.melvono.fusiontel.balance.rate;

import com.voipswitch.sip.SipClient;

/**
 * Rates asked of the SIP client.
 */
public class VpsCheckRate extends CheckRateManager implements SipClient.RateListener {

    private final SipClient vpsClient;

    public VpsCheckRate(SipClient vpsClient) {
        this.vpsClient = vpsClient;
    }

    @Override
    public void checkRate(String prefix) throws Exception {
        // This object is passed as the client's rate listener, so the answer comes back through
        // onRate.
        vpsClient.requestRate(prefix, this);
    }

    @Override
    public void onRate(SipClient client, String prefix, String destination, String price, String seconds) {
        notifyListeners(prefix, destination, price, seconds);
    }
}
