package net.melvono.fusiontel.balance.tunnel;

/**
 * The tunnel handler this build selects: the tunnel settings stay as they are.
 */
public class NoOpTunnelHandler implements TunnelHandler {
}
