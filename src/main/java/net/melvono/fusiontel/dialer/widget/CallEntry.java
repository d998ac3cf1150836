package net.melvono.fusiontel.dialer.widget;

import com.voipswitch.sip.Call;

/**
 * Entry in the calls list.
 */
public class CallEntry {
    /**
     * Call that this entry represents.
     */
    Call call;
    /**
     * Is the call selected.
     */
    boolean selected;
}
