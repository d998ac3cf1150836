/*
 * Owns one background HandlerThread, started in the constructor, so that callers can build
 * Handlers on its looper and run work off the main thread.
 */
package net.melvono.fusiontel.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Starts a background HandlerThread on creation and hands out its looper.
 */
public class HandlerThreadHolder {
    private final HandlerThread thread;

    public HandlerThreadHolder() {
        thread = new HandlerThread(HandlerThreadHolder.class.getSimpleName());
        // Started here because HandlerThread.getLooper() gives null for a thread that isn't alive;
        // once started, getLooper() waits for the looper.
        thread.start();
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
