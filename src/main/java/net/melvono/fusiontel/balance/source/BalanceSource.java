/*
 * Common contract for the balance backends: registering listeners, refreshing on events and
 * returning the last known balance.
 */
package net.melvono.fusiontel.balance.source;

public interface BalanceSource {

    void addListener(BalanceListener listener);

    void removeListener(BalanceListener listener);

    void onEvent(BalanceEvent event, String... params);

    String getBalance();
}
