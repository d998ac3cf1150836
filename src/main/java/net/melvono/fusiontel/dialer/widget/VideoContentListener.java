package net.melvono.fusiontel.dialer.widget;

/**
 * Listener used to handle application's logic connected with the video stream.
 */
class VideoContentListener implements VideoListener {
    final VideoContent videoContent;

    VideoContentListener(VideoContent videoContent) {
        this.videoContent = videoContent;
    }

    /**
     * @see net.melvono.fusiontel.dialer.widget.VideoListener#notifyVideoReady()
     */
    @Override
    public void notifyVideoReady() {
        // Posting to the handler moves the work onto the handler's thread; codes must match
        // VideoHandler's switch (1 starts the video).
        videoContent.handler.sendEmptyMessage(1);
    }

    /**
     * @see net.melvono.fusiontel.dialer.widget.VideoListener#notifyVideoStopped()
     */
    @Override
    public void notifyVideoStopped() {
        videoContent.handler.sendEmptyMessage(0);
    }
}
