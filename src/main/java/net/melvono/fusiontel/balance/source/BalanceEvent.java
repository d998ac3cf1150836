/*
 * The two triggers passed to BalanceSource.onEvent: a SIP registration and the end of a call.
 */
package net.melvono.fusiontel.balance.source;

public enum BalanceEvent {
    ON_REGISTRATION,
    ON_FINISH_CALL
}
