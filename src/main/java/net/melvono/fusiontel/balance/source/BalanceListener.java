/*
 * Callback through which a balance source hands each new balance, as a formatted string, to its
 * listeners.
 */
package net.melvono.fusiontel.balance.source;

public interface BalanceListener {
    void onBalanceChanged(String balance);
}
