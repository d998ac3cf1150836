/*
 * Receives the answers of a CheckRateService, one call for each prefix looked up.
 */
package net.melvono.fusiontel.balance.rate;

public interface CheckRateListener {
    /**
     * A prefix's destination, price per minute and the longest call the balance buys, in seconds;
     * all null when there is no rate for the prefix or no answer.
     */
    void onRateChecked(String prefix, String destination, String rate, String duration);
}
