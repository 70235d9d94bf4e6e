/*
 * Checks CustomWebViewClient through the client MainActivity installs. It covers which urls stay
 * in the WebView, what Intent other schemes become, and that a scheme no app takes leaves the page
 * where it was.
 */
package com.welvodor.happyrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import org.junit.Test;

public class CustomWebViewClientTest extends AppTestBase {
    @Test
    public void webPagesScriptsAndBlankStayInTheWebView() {
        MainActivity activity = startMain(new Intent());
        WebViewClient client = page(activity).getWebViewClient();
        for (String url : new String[]{"https://pay.example/card", "http://www.shop.example/goods/1",
                "javascript:void(0)", "about:blank"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView(activity), url));
        }
        // No activity was started for any of the four urls.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherSchemesGoToTheAppThatTakesThem() {
        MainActivity activity = startMain(new Intent());
        WebViewClient client = page(activity).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "tel:15447788"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:15447788"), dial.getData());

        // An intent: url is parsed, so its scheme and package parts end up in the Intent's data
        // and package.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity),
                "intent://pay?order=7#Intent;scheme=cardapp;package=com.card.example;end"));
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.card.example", card.getPackage());
        assertEquals(Uri.parse("cardapp://pay?order=7"), card.getData());
    }

    @Test
    public void schemeThatNoAppTakesLeavesThePageWhereItWas() {
        MainActivity activity = startMain(new Intent());
        // With activity checking on, starting an Intent that nothing resolves throws
        // ActivityNotFoundException, which the client catches.
        shadowOf(app).checkActivities(true);
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), "market://details?id=x"));
        // Still the shop page loaded at start, because the client returned true and loaded
        // nothing.
        assertEquals("http://www.shop.example/", page(activity).getLastLoadedUrl());
    }
}
