/*
 * Each method stands for one calling-menu button and takes no arguments, so the implementer
 * decides which call a press applies to.
 */
package net.melvono.fusiontel.dialer.widget;

/**
 * Listener notified about the buttons of the calling menu (CallingMenuFactory) being pressed.
 */
public interface CallingMenuListener {
    void onCallCancel();

    void onCallSelect();

    void onAddCall();

    void onDtmf();

    void onSpeaker();

    void onMute();

    void onCallHold();

    void onCallResume();

    void onDeny();

    void onAccept();

    void onCallHangup();
}
