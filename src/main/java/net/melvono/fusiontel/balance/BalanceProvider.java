package net.melvono.fusiontel.balance;

import net.melvono.fusiontel.activation.ActivationHandler;
import net.melvono.fusiontel.balance.callback.CallbackManager;
import net.melvono.fusiontel.balance.card.CardBalance;
import net.melvono.fusiontel.balance.rate.CheckRateService;
import net.melvono.fusiontel.balance.source.BalanceSource;
import net.melvono.fusiontel.balance.tunnel.TunnelHandler;

/**
 * Single access point for the balance, rate, callback, card, activation and tunnel services; BalanceManager
 * supplies the instance.
 */
public interface BalanceProvider {

    BalanceSource getBalanceSource();

    CheckRateService getCheckRateService();

    CallbackManager getCallbackManager();

    CardBalance getCardBalance();

    ActivationHandler getActivationHandler();

    TunnelHandler getTunnelHandler();
}
