/*
 * Keeps the key and token from authenticate for the challenge answer, which echoes the challenge's
 * method and nonce (empty when absent), URL-encodes only the token and uses the current
 * milliseconds as call_id.
 */
package com.voipswitch.xmpp.facebook;

import java.io.IOException;
import java.net.URLEncoder;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Stand-in for the maker's X-FACEBOOK-PLATFORM SASL mechanism, written for Smack 3.2.1: logging in
 * with (application id, access token, resource) sends an empty auth, and the server's challenge
 * (method and nonce) is answered with the token and the application id.
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {
    private String apiKey;
    private String accessToken;

    public SASLXFacebookPlatformMechanism(SASLAuthentication authentication) {
        super(authentication);
    }

    @Override
    protected String getName() {
        return "X-FACEBOOK-PLATFORM";
    }

    @Override
    public void authenticate(String apiKey, String host, String accessToken) throws IOException, XMPPException {
        this.apiKey = apiKey;
        this.accessToken = accessToken;
        this.hostname = host;
        getSASLAuthentication().send(new AuthMechanism(getName(), ""));
    }

    @Override
    public void challengeReceived(String challenge) throws IOException {
        String method = "";
        String nonce = "";
        for (String pair : new String(StringUtils.decodeBase64(challenge), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (key.equals("method")) {
                method = value;
            } else if (key.equals("nonce")) {
                nonce = value;
            }
        }
        String response = "method=" + method + "&nonce=" + nonce + "&access_token="
                + URLEncoder.encode(accessToken == null ? "" : accessToken, "UTF-8") + "&api_key=" + apiKey
                + "&call_id=" + System.currentTimeMillis() + "&v=1.0";
        getSASLAuthentication().send(new Response(StringUtils.encodeBase64(response.getBytes("UTF-8"), false)));
    }
}
