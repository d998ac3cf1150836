/*
 * Connection states that the manager records for each account and passes on to its listeners.
 */
package net.melvono.fusiontel.service.xmpp.core;

public enum ConnectionState {

    DISCONNECTED,

    CONNECTION_ERROR,

    CONNECTING,

    AUTHENTICATING,

    CONNECTED
};
