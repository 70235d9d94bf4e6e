/*
 * A bridge object for a WebView page. Only the methods marked @JavascriptInterface can be called
 * from page script. Each of them returns nothing and forwards to the NativeCallback given by the
 * host, so any reply to the page comes from that callback. Two helpers support image downloads:
 * getBase64StringFromBlobUrl builds a script that reads a blob URL inside the page and hands its
 * data URL back through getBase64FromBlobData, and convertBase64StringToImageAndStoreIt decodes
 * such data, writes it under DCIM/Camera and registers it with the media store.
 */
package com.welvodor.happyrail;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.welvodor.happyrail.utils.LocalCacheData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebJavascriptInterface {
    static final String TAG = "WebJavascriptInterface";

    private NativeCallback callback;
    /**
     * Supplies the content resolver and the toast context for the image save.
     */
    private Context context;

    private LocalCacheData localCacheData;

    public WebJavascriptInterface(NativeCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
        this.localCacheData = new LocalCacheData(context);
    }

    /**
     * Not annotated, so page script cannot call it; it runs only when native code calls it. format
     * is expected to be a MIME type such as image/png, so "data:image/png;base64,AAAA" is reduced
     * to "AAAA" before decoding; input without that prefix is decoded as it is. An existing file
     * with the same name is overwritten.
     */
    public void convertBase64StringToImageAndStoreIt(
            String base64ImageData, String fileName, String format) throws IOException {

        // Decode the Base64 string to bytes
        final byte[] imageBytes =
                Base64.decode(
                        base64ImageData.replaceFirst("data:" + format + ";base64,", ""),
                        Base64.DEFAULT);

        // Get the public directory for storing files
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/Camera/";

        // Create the directory if it doesn't exist
        File dir = new File(path);
        // The result of mkdirs is not checked; if the folder is still missing, opening the stream
        // below throws.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Construct the full file path
        String fullPath = path + fileName;

        // Create a file object
        File file = new File(fullPath);

        // The file must stay inside the target directory
        String dirPath = dir.getCanonicalPath() + File.separator;
        // Canonical paths resolve ".." and links. A fileName such as "../a.png" resolves into DCIM
        // itself, fails this prefix test and is rejected before anything is written. The trailing
        // separator stops a sibling folder such as "Camera2" from matching.
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + fileName);
        }

        // Write the bytes to the file
        try (FileOutputStream writer = new FileOutputStream(file, false)) {
            // The try block closes the stream before insertImage reads the file back by its path.
            writer.write(imageBytes);
            writer.flush();
        }

        // Add the image to the gallery
        MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                fullPath, fileName, "Korail");

        // Notify the user
        Toast.makeText(context, "이미지 다운로드가 완료되었습니다.", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns a javascript: URL for loading into the WebView. For a URL starting with "blob", the
     * script fetches the blob, turns it into a data URL with FileReader and calls
     * window.android.getBase64FromBlobData, so this object must be exposed under the name
     * "android". The callback fires only on HTTP status 200. Any other URL yields a script that
     * only logs to the console.
     */
    public static String getBase64StringFromBlobUrl(String blobUrl, String fileName, String format) {
        if (blobUrl.startsWith("blob")) {
            return "javascript:(function f() {" +
                    "   var xhr = new XMLHttpRequest();" +
                    "  xhr.open(\"GET\", '" + blobUrl + "', true);" +
                    "  xhr.setRequestHeader(\"Content-type\", \"image/png\");" +
                    "  xhr.responseType = \"blob\";" +
                    "  xhr.onload = function (e) {" +
                    "    if (this.status == 200) {" +
                    "      var blobImage = this.response;" +
                    "      var reader = new FileReader();" +
                    "      reader.readAsDataURL(blobImage);" +
                    "      reader.onloadend = function () {" +
                    "        base64data = reader.result;" +
                    "        window.android.getBase64FromBlobData(base64data, '" + fileName + "', '" + format + "');" +
                    "      };" +
                    "    }" +
                    "  };" +
                    "  xhr.send();" +
                    "})();";
        } else {
            return "javascript: console.log('It is not a Blob URL');";
        }
    }

    /**
     * Bridge methods run on the WebView's JavaBridge thread, not the main thread, so
     * NativeCallback implementations must switch threads before touching views.
     */
    @JavascriptInterface
    public void setLoginInfo(String loginInfo) {
        callback.setLoginInfo(loginInfo);
    }

    @JavascriptInterface
    public void getLoginInfo() {
        callback.getLoginInfo();
    }

    @JavascriptInterface
    public void getLocationInfo() {
        Log.d(TAG, "getLocationInfo()");
        callback.getLocationInfo();
    }

    @JavascriptInterface
    public void getLocTerm() {
        Log.d(TAG, "getLocTerm()");
        callback.getLocTerm();
    }

    @JavascriptInterface
    public void getLocTermConfig() {
        Log.d(TAG, "getLocTermConfig()");
        callback.getLocTermConfig();
    }

    @JavascriptInterface
    public void setLocTerm(String flag, String needAlert) {
        Log.d(TAG, "setLocTerm()");

        callback.setLocTerm(flag, needAlert);
    }

    @JavascriptInterface
    public void getVersion() {
        Log.d(TAG, "call getVersion");
        callback.getVersion();
    }

    /**
     * The page's loginType string is passed to nativeLogin unchanged.
     */
    @JavascriptInterface
    public void performNativeLogin(String loginType) {
        Log.d(TAG, "loginType=" + loginType);
        callback.nativeLogin(loginType);
    }

    /**
     * Both values are logged and passed on unchecked; their meaning is left to the callback.
     */
    @JavascriptInterface
    public void setPushConfig(String configType, String receiveYn) {
        Log.d(TAG, "configType=" + configType + ", receiveYn=" + receiveYn);
        callback.setPushConfig(configType, receiveYn);
    }

    @JavascriptInterface
    public void getFcmToken() {
        callback.getFcmToken();
    }

    @JavascriptInterface
    public void getMessageBox() {
        callback.getMessageBox();
    }

    @JavascriptInterface
    public void getDebugMode() {
        callback.getDebugMode();
    }

    @JavascriptInterface
    public void shareLink(String linkUrl) {
        callback.shareLink(linkUrl);
    }

    @JavascriptInterface
    public void openLink(String linkUrl) {
        callback.openLink(linkUrl);
    }

    /**
     * Entry point for the script built by getBase64StringFromBlobUrl. It leaves decoding to the
     * callback instead of calling convertBase64StringToImageAndStoreIt itself, and it declares the
     * IOException the callback may throw.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data, String fileName, String format) throws IOException {
        callback.getBase64FromBlobData(base64Data, fileName, format);
    }

    @JavascriptInterface
    public void showMessage(String message) {
        callback.showMessage(message);
    }

    @JavascriptInterface
    public void goBack() {
        callback.goBack();
    }
}
