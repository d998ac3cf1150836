/*
 * Receives each change of state of a server callback from CallbackManager.
 */
package net.melvono.fusiontel.balance.callback;

public interface CallbackListener {
    /**
     * The callback's new state, on the main thread; ENDED and FAILED are its last.
     */
    void onCallbackStatus(CallbackManager.Status status);
}
