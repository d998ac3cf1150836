/*
 * Base for one set of call-row buttons. Subclasses find their views, decide which calls they apply
 * to and bind to a call. This class holds the shared calls and audio managers and switches the
 * whole set's visibility.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;

/**
 * One set of a call row's buttons: shown for the calls it applies to, bound to the row's call.
 * The buttons are looked up on first use, once the subclass holds its row.
 */
abstract class CallButtons {

    private final SipCallsManager callsManager;
    private final SipAudioManager audioManager;
    private View[] buttons;

    CallButtons(SipCallsManager callsManager, SipAudioManager audioManager) {
        this.callsManager = callsManager;
        this.audioManager = audioManager;
    }

    SipCallsManager getCallsManager() {
        return callsManager;
    }

    SipAudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * The first call fills the cache from findButtons and every later call reuses it, so each set
     * looks its views up once.
     */
    void setVisible(boolean visible) {
        if (buttons == null) {
            buttons = findButtons();
        }
        for (View button : buttons) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract View[] findButtons();

    protected abstract void bindCall(Call call);

    protected abstract boolean isApplicable(Call call);
}
