/*
 * Lookup of per-prefix call rates, with listeners that receive the answers.
 */
package net.melvono.fusiontel.balance.rate;

/**
 * Looks up the rate of calls to a prefix; the answer goes to the listeners.
 */
public interface CheckRateService {

    void addListener(CheckRateListener listener);

    void removeListener(CheckRateListener listener);

    void checkRate(String prefix) throws Exception;
}
