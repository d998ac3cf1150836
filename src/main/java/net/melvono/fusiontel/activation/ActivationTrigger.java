/*
 * Lists the moments at which the activation handler's onTrigger is called.
 */
package net.melvono.fusiontel.activation;

/**
 * Events at which the build's activation handler is consulted.
 */
public enum ActivationTrigger {
    ON_SIP_REGISTRATION
}
