/*
 * Reads the PortaBilling balance from text received at SIP registration and passes it to listeners
 * as a two-decimal amount followed by the currency. onEvent is the only input. A registration
 * event scans its params with BALANCE_PATTERN. An end-of-call event forces a new registration
 * instead of parsing anything. getBalance returns the last value sent to listeners, and returns
 * null until one has been found.
 */
package net.melvono.fusiontel.balance.source;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;

public class PortaBalance implements BalanceSource {

    /**
     * Matches anywhere in a string. Group 1 takes digits and dots, and group 2 takes the currency
     * up to the next whitespace. For example, "PortaBilling: available-funds:12.5 currency:EUR"
     * gives 12.5 and EUR.
     */
    private final static Pattern BALANCE_PATTERN = Pattern
            .compile("PortaBilling:\\s+available-funds:([0-9\\.]+)\\s+currency:(\\S+)");

    /**
     * In a copy-on-write set, adding the same listener twice keeps one entry. Notification
     * iterates a snapshot, so a listener may add or remove listeners inside its callback.
     */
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

    /**
     * Reads the PortaBilling balance from the registration data, or re-registers after a call to retrieve it again.
     *
     * @param event Event type
     * @param params Params for the event
     */
    @Override
    public void onEvent(BalanceEvent event, String... params) {
        switch (event) {
            case ON_REGISTRATION:
                // If the params carry no balance, the stored balance and the listeners are left
                // untouched.
                String result = parseBalance(params);
                if (result != null) {
                    notifyListeners(result);
                }
                Logger.debug(String.format("PortaBalance check() Balance on registration results: %s", result));
                break;

            case ON_FINISH_CALL:
                Logger.debug("PortaBalance check() On finish Sip call: re-register action for retrieve balance");
                // Unregistering first and then registering makes a fresh registration run, which
                // delivers the balance data again.
                VippieApplication.unregisterSip();
                VippieApplication.register();
                break;
        }


    }

    @Override
    public String getBalance() {
        return balance;
    }

    private void notifyListeners(String balance) {
        this.balance = balance;

        for (BalanceListener listener : listeners) {
            listener.onBalanceChanged(balance);
        }
    }

    /**
     * The first param that matches wins, and later params are not examined. An amount such as
     * "1.2.3" fits the pattern but fails to parse, so it is shown as 0.00. For example, 12.5 with
     * EUR becomes "12.50 EUR".
     */
    private String parseBalance(String[] params) {
        String balanceStr = null;

        for (String str : params) {
            if (str != null) {
                Matcher m = BALANCE_PATTERN.matcher(str);

                if (m.find()) {
                    double balance = 0;
                    try {
                        balance = Double.parseDouble(m.group(1));
                    } catch (Exception ignore) {
                    }

                    String currency = m.group(2);

                    DecimalFormat balanceFormatter = new DecimalFormat("0.00");

                    balanceStr = String.format("%s " + currency, balanceFormatter.format(balance));
                    break;
                }
            }
        }

        return balanceStr;
    }
}
