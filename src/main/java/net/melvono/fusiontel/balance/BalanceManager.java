/*
 * Builds the balance-related services once and keeps them in one shared instance, which the rest
 * of the app reaches through BalanceProvider. Each service is chosen while the instance's fields
 * are initialised, by a switch on a constant selector. The getters only return those objects and
 * never rebuild them. The VPS choices read the SIP client from VippieApplication, so the first
 * getInstance call must come after the application and its client exist. resetInstance drops the
 * instance, and the next getInstance then builds every service again.
 */
package net.melvono.fusiontel.balance;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.activation.ActivationHandler;
import net.melvono.fusiontel.activation.CodeWithUserDataActivationHandler;
import net.melvono.fusiontel.activation.LicenseActivationHandler;
import net.melvono.fusiontel.activation.NoOpActivator;
import net.melvono.fusiontel.activation.OperatorCodeActivationHandler;
import net.melvono.fusiontel.activation.OperatorCodeWithUserDataActivationHandler;
import net.melvono.fusiontel.activation.SipLicenseActivationHandler;
import net.melvono.fusiontel.balance.callback.CallbackManager;
import net.melvono.fusiontel.balance.card.CardBalance;
import net.melvono.fusiontel.balance.card.CardBalanceManager;
import net.melvono.fusiontel.balance.rate.CheckRateManager;
import net.melvono.fusiontel.balance.rate.CheckRateService;
import net.melvono.fusiontel.balance.rate.VpsCheckRate;
import net.melvono.fusiontel.balance.source.BalanceSource;
import net.melvono.fusiontel.balance.source.PortaBalance;
import net.melvono.fusiontel.balance.source.RemoteBalance;
import net.melvono.fusiontel.balance.source.VpsBalance;
import net.melvono.fusiontel.balance.marker.DefaultTagged;
import net.melvono.fusiontel.balance.marker.Tagged;
import net.melvono.fusiontel.balance.tunnel.NoOpTunnelHandler;
import net.melvono.fusiontel.balance.tunnel.TunnelHandler;
import net.melvono.fusiontel.balance.tunnel.TunnelSwitchHandler;

public class BalanceManager implements BalanceProvider {

    /**
     * Null until the first getInstance call, and null again after resetInstance.
     */
    private static BalanceProvider instance = null;

    public static BalanceProvider getInstance() {
        // Holding the class lock makes the null check and the creation one step, so callers
        // arriving together get the same manager and the same set of services.
        synchronized (BalanceManager.class) {
            if (instance == null) {
                instance = new BalanceManager();
            }
        }

        return instance;
    }

    /**
     * Forgets the manager, whose services hold the application's SIP client: a new application
     * gets a new one.
     */
    public static void resetInstance() {
        synchronized (BalanceManager.class) {
            instance = null;
        }
    }

    /**
     * Field initializers run in declaration order before the constructor body; tagged must stay
     * after activationHandler because createTagged may read it.
     */
    private BalanceSource balanceSource = createBalanceSource();

    private CheckRateService checkRateService = createCheckRateService();

    private CallbackManager callbackManager = new CallbackManager();

    private CardBalance cardBalance = createCardBalance();

    private ActivationHandler activationHandler = createActivationHandler();

    private TunnelHandler tunnelHandler = createTunnelHandler();

    private Tagged tagged = createTagged();

    private BalanceManager() {
        // Private constructor, to avoid direct instantiation.
    }

    @Override
    public BalanceSource getBalanceSource() {
        return balanceSource;
    }

    @Override
    public CheckRateService getCheckRateService() {
        return checkRateService;
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public CardBalance getCardBalance() {
        return cardBalance;
    }

    @Override
    public ActivationHandler getActivationHandler() {
        return activationHandler;
    }

    @Override
    public TunnelHandler getTunnelHandler() {
        return tunnelHandler;
    }

    /**
     * Selector 1 gives a VpsBalance bound to the application's current SIP client. A selector that
     * matched no case would leave the result null.
     */
    private BalanceSource createBalanceSource() {
        BalanceSource manager = null;

        // The selector is fixed at build time: 1 = VPS, 2 = remote, 3 = PortaBilling.
        switch(1) {
            case 1:
                manager = new VpsBalance(VippieApplication.getInstance().getSipClient());
                break;
            case 2:
                manager = new RemoteBalance();
                break;
            case 3:
                manager = new PortaBalance();
                break;
        }

        return manager;
    }

    /**
     * As in createBalanceSource, only the VPS case needs the application's SIP client;
     * CheckRateManager is built with no arguments.
     */
    private CheckRateService createCheckRateService() {
        CheckRateService service = null;

        // The selector is fixed at build time: 1 = VPS, 2 = remote.
        switch(1){
            case 1:
                service = new VpsCheckRate(VippieApplication.getInstance().getSipClient());
                break;
            case 2:
                service = new CheckRateManager();
                break;
        }

        return service;
    }

    /**
     * With selector 0 no case matches, so both this method and getCardBalance return null. Only
     * selector 1 creates a CardBalanceManager.
     */
    private CardBalance createCardBalance() {
        CardBalance balance = null;

        switch (0){
            case 1:
                balance = new CardBalanceManager();
                break;
        }

        return balance;
    }

    /**
     * Selector 0 falls through to the default, so the handler is a NoOpActivator. Because of the
     * default, every selector value yields a non-null handler. Cases 2 and 3 build the same class;
     * case 3 passes true to its constructor.
     */
    private ActivationHandler createActivationHandler() {
        ActivationHandler handler;

        switch (0) {
            case 1:
                handler = new LicenseActivationHandler();
                break;

            case 2:
                handler = new SipLicenseActivationHandler();
                break;

            case 3:
                handler = new SipLicenseActivationHandler(true);
                break;

            case 4:
                handler = new OperatorCodeActivationHandler();
                break;

            case 5:
                handler = new CodeWithUserDataActivationHandler();
                break;

            case 6:
                handler = new OperatorCodeWithUserDataActivationHandler();
                break;

            default:
                handler = new NoOpActivator();
        }

        return handler;
    }

    /**
     * Only selector 4 installs a TunnelSwitchHandler. Selector 0, and any other value, gives a
     * NoOpTunnelHandler, so getTunnelHandler never returns null.
     */
    private TunnelHandler createTunnelHandler() {
        TunnelHandler handler = null;

        switch (0) {
            case 4:
                handler = new TunnelSwitchHandler();
                break;
            default:
                handler = new NoOpTunnelHandler();
        }

        return handler;
    }

    /**
     * Selector 0 yields a DefaultTagged. Selector 4 reuses the activation handler instead. That
     * handler is an OperatorCodeActivationHandler only when createActivationHandler is also given
     * 4; with any other handler the cast throws ClassCastException while the manager is being
     * constructed.
     */
    private Tagged createTagged() {
        Tagged tagged = null;

        switch (0) {
            case 4:
                tagged = (OperatorCodeActivationHandler) getActivationHandler();
                break;
            default:
                tagged = new DefaultTagged();
        }

        return tagged;
    }
}
