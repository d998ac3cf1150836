/*
 * Gets the balance from a server through BalanceRequest and keeps the last value delivered to
 * listeners. Every onEvent call starts a new asynchronous request, whatever the event or params.
 * The result comes back through formatBalance and notifyListeners, which BalanceRequest calls.
 */
package net.melvono.fusiontel.balance.source;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArraySet;

import com.voipswitch.util.Logger;

public class RemoteBalance implements BalanceSource {

    private static final DecimalFormat FORMATTER = new DecimalFormat("0.00");

    private CopyOnWriteArraySet<BalanceListener> listeners = new CopyOnWriteArraySet<BalanceListener>();

    private String balance;

    @Override
    public void addListener(BalanceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(BalanceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onEvent(BalanceEvent event, String... params) {
        new BalanceRequest(this).execute();
    }

    @Override
    public String getBalance() {
        return balance;
    }

    /**
     * Keeps only the text before the first space and reads a comma as the decimal point. It then
     * prints two decimals using the default locale's symbols, so "12,5 USD" becomes "12.50". Null
     * or empty input gives "0.00". An amount that cannot be parsed is logged and also printed as
     * 0.00.
     */
    String formatBalance(String balanceStr) {
        double balance = 0;
        String formatted;

        if (balanceStr != null && !"".equals(balanceStr)) {
            String[] balanceParts = balanceStr.split(" ");

            if (balanceParts.length > 1) {
                balanceStr = balanceParts[0];
            }

            // Accept a comma as decimal delimiter by replacing it with a dot.
            String amount = balanceStr.replaceAll(",", ".");

            try {
                balance = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                Logger.error("Cannot parse balance:" + amount);
            }

            formatted = FORMATTER.format(balance);
        } else {
            formatted = "0.00";
        }

        return formatted;
    }

    /**
     * Stores the text before notifying, so a listener that calls getBalance inside its callback
     * sees the new value.
     */
    void notifyListeners(String balance) {
        this.balance = balance;

        for (BalanceListener listener : listeners) {
            listener.onBalanceChanged(balance);
        }
    }
}
