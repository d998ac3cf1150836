/*
 * Web view client for the dialer's banner. The banner is shown when a page finishes only if no
 * load error has been reported. Every link navigation is handed to an external viewer via
 * ACTION_VIEW instead of loading in the banner.
 */
package net.melvono.fusiontel.dialer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DialerWebViewClient extends WebViewClient {

    final DialerActivity activity;

    private boolean pageOk = true;

    DialerWebViewClient(DialerActivity dialerActivity) {
        activity = dialerActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (pageOk) {
            activity.webBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        pageOk = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
        return true;
    }

}
