/*
 * Gets the balance from the SIP client. It asks the client for the balance after each call, and
 * VpsBalanceListener receives the answer, stores it in balance and notifies the listeners kept
 * here. The listeners and balance fields are package-visible so that VpsBalanceListener can reach
 * them. The SIP listener is attached to the client only while at least one balance listener is
 * registered.
 */
package net.melvono.fusiontel.balance.source;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArraySet;

import com.voipswitch.sip.SipClient;
import com.voipswitch.sip.SipClientListener;
import com.voipswitch.sip.SipException;
import com.voipswitch.util.Logger;

public class VpsBalance implements BalanceSource {

    static final DecimalFormat FORMATTER = new DecimalFormat("0.00");

    CopyOnWriteArraySet<BalanceListener> listeners = new CopyOnWriteArraySet<BalanceListener>();

    /**
     * Holds the balance exactly as the client sent it, unformatted, unlike the text that listeners
     * receive.
     */
    String balance;

    private SipClient vpsClient;

    private SipClientListener balanceListener = new VpsBalanceListener(this);

    /**
     * Records whether balanceListener is attached to the client, so it is added only once and
     * removed only when the last listener leaves.
     */
    private boolean registered = false;

    public VpsBalance(SipClient vpsClient) {
        Logger.debug("VPSBalance: <init>");
        this.vpsClient = vpsClient;
    }

    @Override
    public void addListener(BalanceListener listener) {
        if (listener != null) {
            listeners.add(listener);

            if (vpsClient != null && !registered) {
                vpsClient.addListener(balanceListener);
                registered = true;
            }
        }
    }

    @Override
    public void removeListener(BalanceListener listener) {
        if (listener != null) {
            listeners.remove(listener);


            if (vpsClient != null && registered && listeners.size() == 0) {
                vpsClient.removeListener(balanceListener);
                registered = false;
            }
        }
    }

    @Override
    public void onEvent(BalanceEvent event, String... params) {
        switch (event) {
            // Registration events are ignored. The answer to requestBalance arrives later through
            // VpsBalanceListener.onBalanceUpdate, not as a return value here.
            case ON_FINISH_CALL:
                Logger.debug("VPSBalance check(): ask VPS for balance after call end");
                try {
                    vpsClient.requestBalance();
                } catch (SipException e) {
                    e.printStackTrace();
                }
            break;
        }
    }

    @Override
    public String getBalance() {
        return balance;
    }



}
