package com.voipswitch.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.NamedRequest;
import net.melvono.fusiontel.request.RequestType;
import net.melvono.fusiontel.request.ResultCode;

/**
 * Stand-in for the maker's account client, which can't be had: the SIP account's balance and
 * call rates from the operator's server. It asks the operator's server over the app's operator
 * web requests (net.melvono.fusiontel.request: the operator URL setting, the SIP account's user
 * and password): "balance" answers the balance, "rate" a prefix's destination, price per minute
 * and the longest call the balance buys in seconds (nothing for an unknown prefix). It observes
 * the SipManager and asks for the balance once the account has registered; a listener added later
 * gets the last balance at once. Answers come on the main thread.
 */
public class SipClient implements SipManagerObserver {
    /** A prefix's rate; all null for a prefix the server has no rate for, or no answer. */
    public interface RateListener {
        void onRate(SipClient client, String prefix, String destination, String price, String seconds);
    }

    private final List<SipClientListener> listeners = new CopyOnWriteArrayList<SipClientListener>();
    private volatile String balance;

    public void addListener(SipClientListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            String known = balance;
            if (known != null) {
                listener.onBalanceUpdate(this, known);
            }
        }
    }

    public void removeListener(SipClientListener listener) {
        listeners.remove(listener);
    }

    public void requestBalance() throws SipException {
        new NamedRequest(RequestType.Balance, account()) {
            @Override
            public void onResult(ActivationResult result) {
                if (!answered(result)) {
                    return;
                }
                balance = result.getData().length > 0 ? result.getData()[0] : "";
                for (SipClientListener listener : listeners) {
                    listener.onBalanceUpdate(SipClient.this, balance);
                }
            }
        }.execute();
    }

    public void requestRate(final String prefix, final RateListener rateListener) throws SipException {
        new NamedRequest(RequestType.Rate, account(), prefix) {
            @Override
            public void onResult(ActivationResult result) {
                String[] rate = answered(result) && result.getData().length >= 3 ? result.getData() : new String[3];
                rateListener.onRate(SipClient.this, prefix, rate[0], rate[1], rate[2]);
            }
        }.execute();
    }

    private static String[] account() throws SipException {
        String[] account = NamedRequest.account();
        if (account == null) {
            throw new SipException("No SIP account");
        }
        return account;
    }

    /** Whether the server answered OK; else the listeners hear of the error. */
    private boolean answered(ActivationResult result) {
        if (result.getResultCode() == ResultCode.OK) {
            return true;
        }
        for (SipClientListener listener : listeners) {
            listener.onError(this, new SipError(result.getResultCode().name()));
        }
        return false;
    }

    @Override
    public void onRegistrationResult(SipManager sipManager, int status, int sipCode, String text) {
        if (status == 200) {
            try {
                requestBalance();
            } catch (SipException e) {
                // No account: no balance.
            }
        }
    }

    @Override
    public void onOpen(SipManager sipManager) {
    }

    @Override
    public void onReady(SipManager sipManager) {
    }

    @Override
    public void onClose(SipManager sipManager) {
    }

    @Override
    public void onRegistrationStarted(SipManager sipManager) {
    }
}
