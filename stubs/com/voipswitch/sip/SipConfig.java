package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: the account a SIP manager registers and calls with.
 */
public class SipConfig {
    public final String userName;
    public final String authUserName;
    public final String domain;
    public final int port;
    public final String password;
    public final String displayName;

    public SipConfig(String userName, String authUserName, String domain, int port, String password, String displayName) {
        this.userName = userName;
        this.authUserName = authUserName;
        this.domain = domain;
        this.port = port;
        this.password = password;
        this.displayName = displayName;
    }
}
