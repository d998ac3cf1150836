package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: a conference of calls, as the SipManager's listeners are
 * told of it (SipListenerAdapter). The app's calls manager holds no conferences.
 */
public interface SipConference {
}
