/*
 * Receives SIP client callbacks for VpsBalance. Only balance updates are handled; the status and
 * error callbacks do nothing. Each update writes the raw text to the manager's balance field and
 * sends every one of the manager's listeners a two-decimal version.
 */
package net.melvono.fusiontel.balance.source;

import com.voipswitch.sip.SipClient;
import com.voipswitch.sip.SipClientListener;
import com.voipswitch.sip.SipError;
import com.voipswitch.util.Logger;

class VpsBalanceListener implements SipClientListener {

    final VpsBalance manager;

    VpsBalanceListener(VpsBalance manager) {
        this.manager = manager;
    }

    @Override
    public void onStatus(SipClient client, String status) {

    }

    @Override
    public void onError(SipClient client, SipError error) {

    }

    @Override
    public void onBalanceUpdate(SipClient client, String balanceStr) {
        manager.balance = balanceStr;

        for (BalanceListener listener : manager.listeners) {
            // The text is formatted again for each listener, and every listener gets the same
            // result.
            listener.onBalanceChanged(formatBalance(balanceStr));
        }
    }

    /**
     * Follows the same rules as RemoteBalance.formatBalance: "7,25 EUR" gives "7.25", while empty
     * or unparseable text gives "0.00".
     */
    private String formatBalance(String balanceStr) {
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

            formatted = VpsBalance.FORMATTER.format(balance);
        } else {
            formatted = "0.00";
        }

        return formatted;
    }
}
