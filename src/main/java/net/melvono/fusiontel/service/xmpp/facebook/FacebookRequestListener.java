/*
 * Base for Facebook request callbacks. Each failure type is handled by logging its message, and
 * subclasses supply onComplete. The presence field gives a subclass the command that made the
 * request.
 */
package net.melvono.fusiontel.service.xmpp.facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import com.voipswitch.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

abstract class FacebookRequestListener implements RequestListener {

	final FacebookPresence presence;

	FacebookRequestListener(FacebookPresence presence) {
		this.presence = presence;
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		// None of these error handlers reports to the dispatcher.
		Logger.error("Facebook Error:" + e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Logger.error("Resource not found:" + e.getMessage());
	}

	@Override
	public void onIOException(IOException e, Object state) {
		Logger.error("Network Error:" + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Logger.error("Invalid URL:" + e.getMessage());
	}
}
