package com.voipswitch.sip;

import com.voipswitch.util.Uri;

/**
 * Stand-in for the maker's SIP library: a SIP address (sip:user@host[:port]), with the display
 * name a text such as "Name" &lt;sip:user@host&gt; gives.
 */
public class SipUri extends Uri {
    private String displayName;

    public static SipUri parse(String text) {
        SipUri uri = (SipUri) Uri.parse(text, new SipUri());
        int open = text.indexOf('<');
        if (open > 0) {
            String name = text.substring(0, open).trim().replaceAll("^\"|\"$", "");
            uri.displayName = name.length() == 0 ? null : name;
        }
        return uri;
    }

    /** The display name, null when the address came without one. */
    public String getDisplayName() {
        return displayName;
    }

    /** The address as text, sip:user@host. */
    public String getUri() {
        return asString();
    }

    /** There is no pool to give it back to. */
    public void release() {
    }
}
