package net.melvono.fusiontel.dialer.widget;

/**
 * Object with runnable functionality created to be invoked on video image content.
 */
class VideoStopRunnable implements Runnable {
    final VideoHandler handler;

    VideoStopRunnable(VideoHandler handler) {
        this.handler = handler;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Reads videoContent through the handler when run, not when constructed.
        handler.videoContent.stopVideo();
    }
}
