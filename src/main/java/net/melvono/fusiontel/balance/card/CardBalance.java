package net.melvono.fusiontel.balance.card;

/**
 * The balance of a calling card; no build selects one (BalanceManager gives null).
 */
public interface CardBalance {
}
