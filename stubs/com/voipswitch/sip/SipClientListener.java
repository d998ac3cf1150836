package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: what a SipClient tells its listeners, on the main thread.
 */
public interface SipClientListener {
    void onStatus(SipClient client, String status);

    void onError(SipClient client, SipError error);

    /** The account's balance as the server gives it, e.g. "12.50". */
    void onBalanceUpdate(SipClient client, String balance);
}
