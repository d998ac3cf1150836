package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the maker's audio device controller. There is no audio path: it keeps whether it
 * runs, and switches the system audio mode for calls as a VoIP app does.
 */
public class AudioController {
    private final Context context;
    private boolean running;

    public AudioController(Context context) {
        this.context = context;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        exitCallMode(context);
    }

    public boolean isRunning() {
        return running;
    }

    public static void enterCallMode(Context context) {
        setMode(context, AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void exitCallMode(Context context) {
        setMode(context, AudioManager.MODE_NORMAL);
    }

    private static void setMode(Context context, int mode) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setMode(mode);
        }
    }
}
