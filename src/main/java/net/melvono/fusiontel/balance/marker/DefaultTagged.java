package net.melvono.fusiontel.balance.marker;

/**
 * The tag of builds without an operator code.
 */
public class DefaultTagged implements Tagged {
}
