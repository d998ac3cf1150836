package net.melvono.fusiontel.settings.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import com.voipswitch.util.Logger;

class LoginListener implements DialogListener {

    final FacebookLoginHelper settings;

    LoginListener(FacebookLoginHelper facebookLoginSettings) {
        settings = facebookLoginSettings;
    }

    @Override
    public void onComplete(Bundle bundle) {
        String token = settings.facebookObject.getAccessToken();
        long expires = settings.facebookObject.getAccessExpires();

        settings.account.setToken(token);
        settings.account.setExpirationTime(expires);

        requestProfile();

        Logger.debug("Facebook: login completed!");
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Logger.warn(e.getMessage());
    }

    @Override
    public void onError(DialogError e) {
        Logger.warn(e.getMessage());
    }

    @Override
    public void onCancel() {
    }

    private void requestProfile() {
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");
        settings.asyncRunner.request("me", params, new ProfileRequestListener(this));
    }
}
