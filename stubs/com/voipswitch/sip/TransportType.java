package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: names of the transport settings.
 */
public final class TransportType {
    private static final String[] NAMES = { "UDP", "TCP", "TLS" };

    private TransportType() {
    }

    public static String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "UNKNOWN(" + type + ")";
    }
}
