/*
 * Handles the outcome of the Facebook login dialog for FacebookLoginHelper. On success it copies
 * the access token and its expiry into the helper's account, then asynchronously requests the
 * user's name and picture. Errors are only logged, and a cancel does nothing.
 */
package net.melvono.fusiontel.settings.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import com.voipswitch.util.Logger;

class LoginListener implements DialogListener {

    final FacebookLoginHelper helper;

    LoginListener(FacebookLoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onComplete(Bundle bundle) {
        String token = helper.facebookObject.getAccessToken();
        long expires = helper.facebookObject.getAccessExpires();

        helper.account.setToken(token);
        helper.account.setExpirationTime(expires);

        // This returns before the profile arrives; the account is added only when
        // ProfileRequestListener completes.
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
        helper.asyncRunner.request("me", params, new ProfileRequestListener(this));
    }
}
