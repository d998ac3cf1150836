package net.melvono.fusiontel.balance.card;

/**
 * The calling card balance of BalanceManager's unused card branch.
 */
public class CardBalanceManager implements CardBalance {
}
