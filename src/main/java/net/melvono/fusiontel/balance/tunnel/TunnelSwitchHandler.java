package net.melvono.fusiontel.balance.tunnel;

/**
 * The tunnel handler of BalanceManager's unused branch, for builds that switch between tunnels.
 */
public class TunnelSwitchHandler implements TunnelHandler {
}
