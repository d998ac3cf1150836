/*
 * Drives one server callback at a time through a chain of web requests: start's answer gives the
 * id, and each status answer schedules the next poll on the main-thread handler for as long as the
 * callback is active. The run counter is bumped by every release, and it ties each answer to the
 * start that caused it, so answers for a released or replaced callback are dropped. status and
 * active are shared by the request answers and setStatus, and listeners hear only real changes of
 * state.
 */
package net.melvono.fusiontel.balance.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.NamedRequest;
import net.melvono.fusiontel.request.RequestType;
import net.melvono.fusiontel.request.ResultCode;

/**
 * A callback through the operator's server: the server calls the source number, then the
 * destination, and connects them. start() asks for it (web request "callback"), then the
 * callback's state is asked for every half second ("callback_status") and each change goes to the
 * listeners, until it has ended or failed. hangup() asks the server to end it; release() forgets
 * it.
 */
public class CallbackManager {

    public enum Status {
        CALLING_SOURCE, CALLING_DESTINATION, CONNECTED, ENDED, FAILED
    }

    /**
     * Milliseconds from one status answer to the next status request, as passed to postDelayed.
     */
    static final long POLL_INTERVAL = 500;

    /**
     * A copy-on-write set, so a listener may add or remove listeners from inside onCallbackStatus
     * without disturbing the loop in setStatus.
     */
    private final CopyOnWriteArraySet<CallbackListener> listeners = new CopyOnWriteArraySet<CallbackListener>();

    /**
     * Bound to the main looper, so every delayed poll starts on the main thread; release clears
     * everything queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * User and password of the last start, reused by every poll and by hangup.
     */
    private String[] auth;

    /** Counts starts and releases: an answer for an earlier one is dropped. */
    private int run;

    /** The running callback's id, once the server has given it. */
    private String id;

    private Status status;

    private boolean active;

    public void addListener(CallbackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallbackListener listener) {
        listeners.remove(listener);
    }

    /** From start() until the callback has ended or failed, or is released. */
    public boolean isActive() {
        return active;
    }

    /** connectionType: 1 or 2, as the connection type list gives them. */
    public void start(String user, String password, String srcNumber, String dstNumber, int connectionType) {
        // Release first drops any earlier callback: its queued polls are removed and run is
        // bumped, so its late answers are ignored.
        release();
        auth = new String[] { user, password };
        active = true;
        // Captured after release has bumped run. For example, run 3 gives started 3; a later
        // release or start makes run 4, so this answer then returns at the check below.
        final int started = run;
        new NamedRequest(RequestType.Callback, auth, srcNumber, dstNumber, String.valueOf(connectionType)) {
            @Override
            public void onResult(ActivationResult result) {
                if (started != run) {
                    return;
                }
                // A non-OK answer, or one without data, ends the callback as FAILED, which also
                // clears active.
                if (ResultCode.OK.equals(result.getResultCode()) && result.getData().length > 0) {
                    id = result.getData()[0];
                    poll(started);
                } else {
                    setStatus(Status.FAILED);
                }
            }
        }.execute();
    }

    public void hangup() {
        // Nothing is sent before start's answer has given an id. hangup changes no local state, so
        // the end is learned from a later status answer.
        if (id != null) {
            new NamedRequest(RequestType.CallbackHangup, auth, id) {
                @Override
                public void onResult(ActivationResult result) {
                }
            }.execute();
        }
    }

    public void release() {
        // Drops every queued poll; a status request already on its way is caught by the run check
        // instead.
        handler.removeCallbacksAndMessages(null);
        run++;
        id = null;
        status = null;
        active = false;
    }

    /**
     * Asks for the status once and, while active, queues the next call half a second after the
     * answer. A failed or empty answer keeps the old status and still schedules the next poll.
     */
    private void poll(final int started) {
        new NamedRequest(RequestType.CallbackStatus, auth, id) {
            @Override
            public void onResult(ActivationResult result) {
                if (started != run) {
                    return;
                }
                if (ResultCode.OK.equals(result.getResultCode()) && result.getData().length > 0) {
                    // The answer's first item is taken as a Status name, for example "CONNECTED".
                    setStatus(Status.valueOf(result.getData()[0]));
                }
                // Checked after setStatus, so an ENDED or FAILED answer stops the polling at once.
                if (active) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            poll(started);
                        }
                    }, POLL_INTERVAL);
                }
            }
        }.execute();
    }

    private void setStatus(Status newStatus) {
        // Repeated polls mostly return the same state, and each state is reported only once.
        if (newStatus == status) {
            return;
        }
        status = newStatus;
        // Only ENDED and FAILED make the callback inactive, which ends the polling and turns
        // isActive false.
        active = newStatus != Status.ENDED && newStatus != Status.FAILED;
        for (CallbackListener listener : listeners) {
            listener.onCallbackStatus(newStatus);
        }
    }
}
