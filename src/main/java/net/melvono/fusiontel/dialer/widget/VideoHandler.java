package net.melvono.fusiontel.dialer.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Handler used to change media state of the video image after being notified
 * about it by the {@link net.melvono.fusiontel.dialer.widget.VideoListener}.
 */
class VideoHandler extends Handler {
    final VideoContent videoContent;

    VideoHandler(VideoContent videoContent) {
        this.videoContent = videoContent;
    }

    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        // Code 0 stops and code 1 starts the video through videoContent.execute; other codes only
        // reach super.
        switch (message.what) {
            case 0:
                videoContent.execute(new VideoStopRunnable(this));
                break;
            case 1:
                videoContent.execute(new VideoStartRunnable(this));
                break;
        }

        super.handleMessage(message);
    }
}
