/*
 * Keeps the set of users whose presence currently comes in, keyed by a normalised user@host
 * string. onPresence adds or drops a key as each report arrives, and isSubscribed looks up the
 * same key. Both go through key(), which makes different spellings of one user agree.
 */
package net.melvono.fusiontel.sip;

import com.voipswitch.sip.SipUri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.melvono.fusiontel.VippieApplication;

/**
 * This user's SIP presence subscriptions, as the engine reports them (SIP_PRESENCE): a user is
 * subscribed to while notifications with its presence come; one without (pending, or the
 * subscription ended) leaves it unsubscribed.
 */
public class PresenceManager {
    /**
     * Synchronized, so each single add, remove or contains is atomic against the others.
     */
    private final Set<String> subscribed = Collections.synchronizedSet(new HashSet<String>());

    public boolean isSubscribed(SipUri uri) {
        return subscribed.contains(key(uri));
    }

    /** state: 1 open, 2 closed, 0 no presence. */
    void onPresence(SipUri uri, int state) {
        // Open and closed both count as subscribed; only 0 or a negative state removes the user.
        if (state > 0) {
            subscribed.add(key(uri));
        } else {
            subscribed.remove(key(uri));
        }
    }

    /** The user at the host (a bare user is at the SIP server), without the port. */
    private static String key(SipUri uri) {
        String host = "@" + (uri.getHost() == null ? VippieApplication.getSettings().getSipServer() : uri.getHost()).replaceFirst(":\\d+$", "");
        return (uri.getUserName() + host).toLowerCase(Locale.ROOT);
    }
}
