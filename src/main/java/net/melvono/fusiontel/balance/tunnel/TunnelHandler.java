package net.melvono.fusiontel.balance.tunnel;

/**
 * How the build handles the SIP tunnel for mobile data (BalanceManager's getTunnelHandler).
 */
public interface TunnelHandler {
}
