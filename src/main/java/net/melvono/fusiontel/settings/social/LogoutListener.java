/*
 * Logs the outcome of a Facebook logout request run through the asynchronous runner. Success
 * writes a debug line. Every failure kind (I/O, missing file, bad URL or Facebook error) is logged
 * as a warning with its message and otherwise ignored, so nothing is retried and no state changes.
 */
package net.melvono.fusiontel.settings.social;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import com.voipswitch.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class LogoutListener implements RequestListener {

    final FacebookLoginHelper helper;

    LogoutListener(FacebookLoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onComplete(String response, Object state) {
        Logger.debug("Facebook: logout completed!");
    }

    @Override
    public void onIOException(IOException e, Object state) {
        Logger.warn(e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Logger.warn(e.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Logger.warn(e.getMessage());
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Logger.warn(e.getMessage());
    }
}
