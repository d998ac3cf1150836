package net.melvono.fusiontel.balance.marker;

/**
 * Marks what tags the build (BalanceManager keeps one, the operator code's handler or a default).
 */
public interface Tagged {
}
