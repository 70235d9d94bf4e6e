/*
 * Exercises MainActivity end to end through AppTestBase. It covers the WebView setup and the url
 * loaded from an extra, the cache or a shared link, and the consent choices sent to the page. It
 * also covers back-key and bridge back handling, page popups, alerts, file choosers, and plain and
 * blob downloads. Two nested shadows supply platform behaviour Robolectric lacks and apply only to
 * the tests that name them in @Config.
 */
package com.welvodor.happyrail;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welvodor.happyrail.utils.LocalCacheData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class MainActivityTest extends AppTestBase {
    /**
     * The page MainActivity loads when nothing else names one, and the base against which relative
     * urls resolve.
     */
    private static final String SHOP = "http://www.shop.example/";

    @Test
    public void startSetsUpTheWebViewAndLoadsTheShopSite() {
        MainActivity activity = startMain(new Intent());
        ShadowWebView page = page(activity);
        assertEquals(SHOP, page.getLastLoadedUrl());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertTrue(page.getJavascriptInterface("android") instanceof WebJavascriptInterface);
        assertTrue(page.getWebViewClient() instanceof CustomWebViewClient);
        assertTrue(page.getWebChromeClient() instanceof MainActivity.CustomWebChromeClient);
        assertNotNull(page.getDownloadListener());
    }

    @Test
    public void startLoadsThePageThatKeyUrlNames() {
        // A relative KEY_URL extra is joined to SHOP ("goods/1" gives SHOP + "goods/1"); an
        // absolute one is loaded as is.
        assertEquals(SHOP + "goods/1", page(startMain(new Intent().putExtra("KEY_URL", "goods/1"))).getLastLoadedUrl());
        assertEquals(SHOP + "cart", page(startMain(new Intent().putExtra("KEY_URL", SHOP + "cart"))).getLastLoadedUrl());
        LocalCacheData cache = new LocalCacheData(app);
        // With no extra, a KEY_URL left in the cache is used instead and then cleared to an empty
        // string, so it opens only once.
        cache.setStringValue("KEY_URL", "event/3");
        assertEquals(SHOP + "event/3", page(startMain(new Intent())).getLastLoadedUrl());
        assertEquals("", cache.getStringValue("KEY_URL"));
    }

    @Test
    public void consentChoicesGoToThePageOnceAfterItLoads() {
        LocalCacheData cache = new LocalCacheData(app);
        MainActivity activity = startMain(new Intent());
        ShadowWebView page = page(activity);
        // Nothing is cached yet, so finishing a page sends no script.
        page.getWebViewClient().onPageFinished(webView(activity), SHOP);
        assertNull(page.getLastEvaluatedJavascript());

        cache.setStringValue("FCM_TOKEN_BUY", "Y");
        cache.setStringValue("FCM_TOKEN_EVENT", "N");
        cache.setStringValue("FCM_TOKEN_DEPART", "Y");
        // The three cached Y/N choices go to the page as one object, in buy, event, depart order.
        page.getWebViewClient().onPageFinished(webView(activity), SHOP);
        assertTrue(page.getLastEvaluatedJavascript().contains(
                "{pushRcvBuy: \"Y\", pushRcvEvent: \"N\", pushRcvDepart: \"Y\"}"));
        ValueCallback<String> sent = page.getLastEvaluatedJavascriptCallback();
        // When the page answers, the cached buy and depart choices are cleared; both empty makes
        // the joined string empty.
        sent.onReceiveValue(null);
        assertEquals("", cache.getStringValue("FCM_TOKEN_BUY") + cache.getStringValue("FCM_TOKEN_DEPART"));
        page.getWebViewClient().onPageFinished(webView(activity), SHOP + "next");
        // The same callback object means no new script was evaluated, so the choices are sent only
        // once.
        assertSame(sent, page.getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void sharedLinkLoadsItsDeepLinkOnResume() {
        // A shared link carries its target in the link parameter; apn belongs to the outer link,
        // so the expected load keeps only redirectUrl=abc.
        Uri link = Uri.parse("https://links.example/?link=" + SHOP + "goto?redirectUrl=abc&apn=com.welvodor.happyrail");
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // The manifest must route this VIEW intent to MainActivity, or the link could never reach
        // it.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals(SHOP + "goto?redirectUrl=abc", page(startMain(view)).getLastLoadedUrl());
        // A shared link without a link parameter falls back to SHOP.
        assertEquals(SHOP, page(startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/")))).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInHistoryThenAsksToExit() {
        MainActivity activity = startMain(new Intent());
        WebView webView = webView(activity);
        // View has no getter for its key listener, so it is read from the private
        // mListenerInfo.mOnKeyListener fields.
        View.OnKeyListener backKey = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        shadowOf(webView).pushEntryToHistory(SHOP);
        shadowOf(webView).pushEntryToHistory(SHOP + "goods/1");
        // With a page behind, back goes one step back in the WebView's history.
        backKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SHOP, webView.getUrl());

        // At the first page, back asks for confirmation instead, and only the positive button
        // finishes the activity.
        backKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("어플리케이션을 종료하시겠습니까?", shadowOf(dialog()).getMessage());
        assertFalse(activity.isFinishing());
        tap(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromResultPagesAndOtherHostsReturnsToTheShop() {
        MainActivity activity = startMain(new Intent());
        WebView webView = webView(activity);
        WebJavascriptInterface bridge = bridge(activity);
        // For success and fail result pages and for other hosts, the bridge's goBack loads SHOP
        // instead of going back in history.
        for (String url : new String[]{SHOP + "shopping/success", SHOP + "smartorder/fail", "https://pg.example/pay"}) {
            shadowOf(webView).pushEntryToHistory(SHOP);
            shadowOf(webView).pushEntryToHistory(url);
            webView.loadUrl(url);
            bridge.goBack();
            assertEquals(url, SHOP, page(activity).getLastLoadedUrl());
        }
        shadowOf(webView).pushEntryToHistory("https://pg.example/done");
        // History now ends at pg.example/pay with pg.example/done ahead, checking that a page
        // ahead doesn't change the rule.
        webView.goBack(); // on another host, with a page ahead
        bridge.goBack();
        assertEquals(SHOP, page(activity).getLastLoadedUrl());
    }

    @Test
    public void pageWindowShowsInADialogUntilThePageClosesIt() {
        MainActivity activity = startMain(new Intent());
        WebView.WebViewTransport transport = webView(activity).new WebViewTransport();
        // The message carries the transport in obj, through which the activity hands back the
        // popup WebView.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        page(activity).getWebChromeClient().onCreateWindow(webView(activity), false, true, message);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        ShadowWebView popup = shadowOf(transport.getWebView());
        assertTrue(popup.getWebViewClient() instanceof CustomWebViewClient);
        popup.getWebViewClient().onPageFinished(transport.getWebView(), SHOP);

        // The page closing its window dismisses the dialog.
        popup.getWebChromeClient().onCloseWindow(transport.getWebView());
        assertFalse(window.isShowing());
    }

    @Test
    public void javascriptAlertShowsANativeDialog() {
        MainActivity activity = startMain(new Intent());
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(page(activity).getWebChromeClient().onJsAlert(webView(activity), SHOP, "품절입니다", result));
        assertEquals("품절입니다", shadowOf(dialog()).getMessage());
        // Confirmed before any tap: the alert result is confirmed as the dialog is shown, so the
        // page isn't left waiting.
        assertTrue(confirmed[0]);
    }

    /**
     * Opens a file chooser for one image, with createIntent returning null, and routes the uris
     * handed back into chosen[0].
     */
    private static ValueCallback<Uri[]> choose(MainActivity activity, Uri[][] chosen) {
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        page(activity).getWebChromeClient().onShowFileChooser(webView(activity), callback,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        return callback;
    }

    /** The system's WebView, which Robolectric lacks, reads the picker's answer so. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class SystemFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return data == null || resultCode != Activity.RESULT_OK ? null : new Uri[]{data.getData()};
        }
    }

    @Test
    @Config(shadows = SystemFileChooserParams.class)
    public void fileInputOpensThePickerAndHandsBackTheChoice() {
        MainActivity activity = startMain(new Intent());
        // Each holder starts non-null, so a later null shows the app answered that callback with
        // null.
        Uri[][] first = {{Uri.EMPTY}};
        choose(activity, first);
        Uri[][] second = {{Uri.EMPTY}};
        choose(activity, second);
        // Opening a second chooser answers the pending first one with null, releasing the earlier
        // file input.
        assertNull(first[0]);
        shadowOf(activity).getNextStartedActivityForResult(); // the first picker
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        Uri photo = Uri.parse("content://media/photo/7");
        // The picker's OK result reaches only the second callback, as a one-uri array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, second[0][0]);

        choose(activity, second);
        // A cancelled picker answers the callback with null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(second[0]);
    }

    @Test
    public void httpDownloadGoesToDownloadManagerWithItsFileName() {
        MainActivity activity = startMain(new Intent());
        // Robolectric's MimeTypeMap knows no extensions until told, so pdf is registered for file
        // names to get their extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The title comes from the percent-encoded filename in Content-Disposition, decoded.
        page(activity).getDownloadListener().onDownloadStart(SHOP + "files/terms", "UA",
                "attachment; filename=\"%EC%95%BD%EA%B4%80.pdf\"", "application/pdf", 10);
        // Without a Content-Disposition, the name is the url's last segment plus the MIME type's
        // extension: terms plus pdf gives terms.pdf.
        page(activity).getDownloadListener().onDownloadStart(SHOP + "files/terms", "UA", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals("약관.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
        assertEquals("terms.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getTitle());
        assertEquals(Uri.parse(SHOP + "files/terms"), shadowOf(shadowOf(downloads).getRequest(1)).getUri());
    }

    /** The system's gallery, whose image decoding Robolectric lacks, takes the file so. */
    @Implements(MediaStore.Images.Media.class)
    public static class SystemGallery {
        static String path;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String title, String description) {
            SystemGallery.path = path;
            return "content://media/external/images/media/1";
        }
    }

    @Test
    @Config(shadows = SystemGallery.class)
    public void blobDownloadIsReadByScriptAndSavedAsAnImage() throws Exception {
        MainActivity activity = startMain(new Intent());
        // The app answers a blob url by evaluating a script in the page that reads the blob and
        // calls back through window.android with its base64 data and a name built from the url's
        // last segment.
        page(activity).getDownloadListener().onDownloadStart("blob:" + SHOP + "f00d", "UA", "", "image/png", 3);
        String script = page(activity).getLastEvaluatedJavascript();
        assertTrue(script.contains("'blob:" + SHOP + "f00d'"));
        assertTrue(script.contains("window.android.getBase64FromBlobData(base64data, 'f00d."));

        WebJavascriptInterface bridge = bridge(activity);
        byte[] image = {1, 2, 3};
        // A data url as the page script would pass it: the MIME prefix, then the three bytes in
        // base64.
        String data = "data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // A name containing ../ is refused: nothing is written outside Camera, no toast shows and
        // the gallery gets nothing.
        bridge.getBase64FromBlobData(data, "../escaped.png", "image/png");
        assertFalse(new File(camera.getParentFile(), "escaped.png").exists());
        assertNull(ShadowToast.getLatestToast());
        assertNull(SystemGallery.path);

        bridge.getBase64FromBlobData(data, "f00d.png", "image/png");
        // A plain name is written under DCIM/Camera byte for byte, handed to the gallery by path,
        // and confirmed with a toast.
        assertArrayEquals(image, Files.readAllBytes(new File(camera, "f00d.png").toPath()));
        assertEquals(new File(camera, "f00d.png").getPath(), SystemGallery.path);
        assertEquals("이미지 다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    }
}
