package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: names of the media encryption settings.
 */
public final class EncryptionType {
    private static final String[] NAMES = { "NONE", "SRTP", "ZRTP", "SRTP_CERTIFICATE" };

    private EncryptionType() {
    }

    public static String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "UNKNOWN(" + type + ")";
    }
}
