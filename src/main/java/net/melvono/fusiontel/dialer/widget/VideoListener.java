package net.melvono.fusiontel.dialer.widget;

import com.voipswitch.media.video.VideoEngine;

/**
 * Listener notified by the video engine when a call's video shows and when it stops.
 */
public interface VideoListener extends VideoEngine.Observer {
}
