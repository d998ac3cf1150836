/*
 * Finishes a Facebook login once the profile response arrives. It parses the JSON, stores the id
 * as the account login along with the name, downloads the picture through the helper, and
 * registers the account with the helper's accountManager. The account being filled in is the one
 * LoginListener already gave a token and expiry.
 */
package net.melvono.fusiontel.settings.social;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import com.voipswitch.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileRequestListener implements RequestListener {

    final LoginListener loginListener;

    ProfileRequestListener(LoginListener facebookLoginListener) {
        loginListener = facebookLoginListener;
    }

    @Override
    public void onComplete(String response, Object state) {
        try {
            JSONObject json = Util.parseJson(response);
            // JSONObject.getString throws JSONException when a key is missing, so a missing id,
            // name or picture skips the rest, and the account is then never added.
            String uid = json.getString("id");
            String name = json.getString("name");
            String pictureUrl = json.getString("picture");
            byte[] avatarBits = loginListener.helper.downloadBytes(pictureUrl);

            loginListener.helper.account.setLogin(uid);
            loginListener.helper.account.setName(name);

            // A null download keeps whatever avatar the account already had, and the account is
            // still added.
            if (avatarBits != null) {
                loginListener.helper.account.setAvatar(avatarBits);
            }

            loginListener.helper.accountManager.addAccount(loginListener.helper.account);

        } catch (JSONException e) {
            Logger.debug("JSON: onComplete failed!", e);
        } catch (FacebookError e) {
            Logger.debug("FACEBOOK: onComplete failed!", e);
        }
    }

    @Override
    public void onIOException(IOException e, Object state) {
        Logger.warn(e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Logger.warn(e.getMessage());
    }
}
