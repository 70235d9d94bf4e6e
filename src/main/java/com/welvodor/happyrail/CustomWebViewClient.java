/*
 * Decides where each link the WebView meets goes. Urls that ClientType classes as anything but APP
 * load in place. APP urls become an Intent handed to the system: parsed from the url itself for
 * intent: urls, and a plain view of the url otherwise. Page start and finish are passed on to the
 * LoadingInterface given at construction, if it isn't null.
 */
package com.welvodor.happyrail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvodor.happyrail.utils.ClientType;

import java.net.URISyntaxException;

/**
 * Keeps web pages, scripts and blank pages in the WebView and hands any other scheme to the app
 * that takes it. Reports page start and finish to the LoadingInterface, when there is one.
 */
public class CustomWebViewClient extends WebViewClient {
    static final String TAG = "CustomWebViewClient";

    private Activity activity;
    private LoadingInterface loadingInterface;

    public CustomWebViewClient(Activity activity, LoadingInterface loadingInterface) {
        this.activity = activity;
        this.loadingInterface = loadingInterface;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer WebViews call this overload; it reduces the request to its url string so both
        // entry points share one rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (ClientType.getClientType(url) != ClientType.APP) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Log.w(TAG, "no app takes " + url, e);
        }
        // True even when parsing fails or no app takes the Intent, so the WebView never loads such
        // a url and stays on its current page.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadingInterface != null) {
            loadingInterface.loadingStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadingInterface != null) {
            loadingInterface.loadingFinish();
        }
    }
}
