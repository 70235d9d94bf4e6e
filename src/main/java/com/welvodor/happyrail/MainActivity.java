/*
 * Runs the shop's web app inside a WebView and acts as its native side. onCreate first lets
 * initWebView set up settings, downloads, popup windows, file picking, the back key and a
 * JavaScript bridge named "android", and starts the FCM token request. It then picks the first
 * URL: an intent extra, else a cached URL that is then removed, else the shop home. Page scripts
 * reach the NativeCallback methods through that bridge, which forwards a call only while pageUrl,
 * recorded by loadingStart, is on the shop host. Answers go back as scripts that dispatch window
 * CustomEvents, posted to the UI thread. Consent flags, location, the FCM token, login info and
 * cached URLs are shared through LocalCacheData, stored push messages are read from Realm, and
 * back navigation walks the WebView history so that off-host pages and result pages ending in
 * /success or /fail are skipped.
 */
package com.welvodor.happyrail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.kakao.sdk.user.model.Account;
import com.welvodor.happyrail.base.WebViewGo;
import com.welvodor.happyrail.push.BuyPushObject;
import com.welvodor.happyrail.push.DepartPushObject;
import com.welvodor.happyrail.push.EventPushObject;
import com.welvodor.happyrail.utils.AndroidUtils;
import com.welvodor.happyrail.utils.FileUtils;
import com.welvodor.happyrail.utils.GPSUtils;
import com.welvodor.happyrail.utils.LocalCacheData;
import com.welvodor.happyrail.utils.PermissionUtil;
import com.welvodor.happyrail.utils.sns.kakao.KakaoSnsLoginCallback;
import com.welvodor.happyrail.utils.sns.kakao.KakaoSdkUtil;
import com.welvodor.happyrail.utils.sns.naver.NaverSdkUtil;
import com.welvodor.happyrail.utils.sns.naver.NaverSnsLoginCallback;
import com.navercorp.nid.profile.data.NidProfile;

import io.realm.Realm;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each of its three interfaces has a role. LoadingInterface supplies loadingStart and
 * loadingFinish, which record the page URL and push one-time data into the page. NativeCallback
 * holds the actions page scripts request through the bridge. PermissionCallback receives results
 * from PermissionUtil, which is built with this activity as its callback.
 */
public class MainActivity extends AppCompatActivity implements LoadingInterface, NativeCallback, PermissionUtil.PermissionCallback {
  static final String TAG = "MainActivity";
  /**
   * Request code that ties the picker launched by onShowFileChooser to its result in
   * onActivityResult; any other code there goes straight to super.
   */
  public static final int REQ_FILE_CHOOSE = 555;
  /**
   * Callback of the file chooser currently open, or null. It is answered with one value (files or
   * null) and then cleared, and a newly opened chooser cancels a still-pending one with null
   * first.
   */
  private ValueCallback<Uri[]> mFilePathCallback;
  private GPSUtils gpsUtils;
  private PermissionUtil permissionUtil;
  private LocalCacheData localCacheData;
  private WebViewGo webView;
  private WebJavascriptInterface webJavascriptInterface;
  /**
   * Latest URL passed to loadingStart, read by the bridge proxy at each call; that proxy can run
   * on a different thread from the one that writes it, and volatile makes the write visible there.
   */
  private volatile String pageUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    gpsUtils = new GPSUtils(this);
    gpsUtils.initLocation();
    permissionUtil = new PermissionUtil(this, this);
    webView = findViewById(R.id.web_view);

    // Created before initWebView and initFcmToken, since the token listener and the later bridge
    // replies read and write it.
    localCacheData = new LocalCacheData(this);
    initWebView();
    initFcmToken();

    // The KEY_URL intent extra wins first. Any value isShopUrl rejects, such as a bare path like
    // event/1 that does not parse as a URL, is appended to the shop base URL; a full shop URL
    // loads as is.
    if (getIntent() != null && getIntent().getStringExtra("KEY_URL") != null) {
      Log.d(TAG, "savedInstanceState not null");
      String url = getIntent().getStringExtra("KEY_URL");
      if (!isShopUrl(url)) {
        url = "http://www.shop.example/" + url;
      }
      webView.loadUrl(url);
    } else if (StringUtils.isNotBlank(localCacheData.getStringValue("KEY_URL"))) {
      final String url = localCacheData.getStringValue("KEY_URL");
      localCacheData.remove("KEY_URL");
      loadPage(!url.startsWith("http://www.shop.example/") ? "http://www.shop.example/" + url : url);
    } else {
      loadPage();
    }
  }

  /**
   * Starts an asynchronous token fetch and returns at once; the token lands in LocalCacheData
   * under FCM_TOKEN when the task completes, which is where getFcmToken reads it, so a page asking
   * earlier gets no reply.
   */
  public void initFcmToken() {
    try {
      FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete(Task<String> task) {
            // A failed task leaves any token cached by an earlier run in place.
            if (!task.isSuccessful()) {
              Log.w(TAG, "Fetching FCM registration token failed", task.getException());
              return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            localCacheData.setStringValue("FCM_TOKEN", token);
            Log.d(TAG, "fcm token received");
          }
        });
    } catch (Exception e) {
      Log.e("Exception", "exception=" + e.getMessage(), e);
    }
  }

  private void initWebView() {
    // Cache and history are wiped on every creation, so the back key cannot return to pages from
    // an earlier session and canGoBack starts out false.
    webView.clearCache(true);
    webView.clearHistory();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Remote inspection of page content is switched on only when the app's manifest marks it
      // debuggable.
      WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    // Together with setSupportMultipleWindows below, this routes window.open calls to
    // CustomWebChromeClient.onCreateWindow instead of loading them in this WebView.
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setDisplayZoomControls(false);
    webSettings.setSupportZoom(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // Fixes text scaling at 100 percent so the device font-size setting does not resize page
      // text.
      webSettings.setTextZoom(100);
    }

    webView.getSettings().setSupportMultipleWindows(true);
    // The marker is appended directly to the default agent string with no separating space, so
    // every request from this WebView carries it.
    webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "FOCU_AND");

    // Downloads split by scheme: a blob URL exists only inside the page, so it goes through a
    // script, while other URLs are queued with the system DownloadManager.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimeType, long contentLength) {
        try {
          Log.d(TAG, "in download");
          if (url.startsWith("blob:")) {
            downLoadFromBlob(url, mimeType);
          } else {
            downLoadFromUrl(url, userAgent, contentDisposition, mimeType, contentLength);
          }
          Log.d(TAG, "end download");
        } catch (Exception e) {
          e.printStackTrace();
          // Any exception from either path lands here. When storage permission is missing a toast
          // is shown and the permission is requested with code 1004, whose result reaches
          // onRequestPermissionsResult; the download itself is not retried. With permission
          // already granted only a failure toast appears.
          if (ContextCompat.checkSelfPermission(
                  MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              Toast.makeText(MainActivity.this.getBaseContext(),
                      "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
              ActivityCompat.requestPermissions(
                      MainActivity.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      1004);
            } else {
              Toast.makeText(MainActivity.this.getBaseContext(),
                      "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
              ActivityCompat.requestPermissions(
                      MainActivity.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      1004);
            }
          } else {
            Toast.makeText(MainActivity.this.getBaseContext(), "다운로드에 실패하였습니다.", Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    // Console output from page scripts goes to logcat; returning true marks each message as
    // handled.
    webView.setWebChromeClient(new CustomWebChromeClient(this) {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(TAG, consoleMessage.message());
        return true;
      }
    });
    webView.setWebViewClient(new CustomWebViewClient(this, this));

    // The bridge answers the shop's own pages only
    NativeCallback shopPagesOnly = (NativeCallback) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{NativeCallback.class},
        (proxy, method, args) -> isShopUrl(pageUrl) ? method.invoke(this, args) : null);
    webJavascriptInterface = new WebJavascriptInterface(shopPagesOnly, this);
    // Exposed to page scripts as window.android.
    webView.addJavascriptInterface(webJavascriptInterface, "android");

    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events act; every other key action, including the up half of a back press,
        // is consumed. Back goes to backPage while there is history and to the exit dialog
        // otherwise, and other keys fall through to default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (webView.canGoBack()) {
            backPage();
          } else {
            onBackPressed();
          }
          return true;
        }

        return false;
      }
    });
  }

  private void downLoadFromUrl(String url, String userAgent,
                               String contentDisposition, String mimeType,
                               long contentLength) throws UnsupportedEncodingException {
    Uri source = Uri.parse(url);
    DownloadManager.Request request = new DownloadManager.Request(source);

    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

    // The Content-Disposition header is URL-decoded as UTF-8 first so percent-encoded names become
    // readable; a malformed escape throws and sends control to the listener's catch block.
    String cd = URLDecoder.decode(contentDisposition, "UTF-8");
    Log.d(TAG, "contentDisposition=" + cd);
    // The name is the text after "filename=" up to the next ";", trimmed and with surrounding
    // double quotes stripped: attachment; filename="a b.pdf"; size=3 yields a b.pdf. A header
    // without "filename=" gives an empty string.
    String filename = StringUtils.strip(StringUtils.substringBefore(StringUtils.substringAfter(cd, "filename="), ";").trim(), "\"");
    if (StringUtils.isEmpty(filename)) {
      // Fallback name is everything after the URL's last "/" plus the extension FileUtils derives
      // from the MIME type; any query string stays in that part.
      filename = StringUtils.substringAfterLast(url, "/") + FileUtils.getExtFromMimeType(mimeType);
    }

    Log.d(TAG, "filename=" + filename);
    request.setMimeType(mimeType);
    request.addRequestHeader("User-Agent", userAgent);

    request.setDestinationUri(Uri.fromFile(new File(getBaseContext().getFilesDir().toString() + '/' + filename)));
    request.setDescription("Downloading File");

    request.setAllowedOverMetered(true);
    request.setAllowedOverRoaming(true);

    request.setTitle(filename);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
      request.setRequiresCharging(false);
    }

    request.allowScanningByMediaScanner();
    request.setAllowedOverMetered(true);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

    // enqueue returns as soon as the request is queued; the transfer and its completion
    // notification happen in the system service, so the toast only confirms that the request was
    // accepted.
    dm.enqueue(request);
    Toast.makeText(getBaseContext(), "다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
  }

  private void downLoadFromBlob(String blobUrl, String mimeType) {
    // A blob has no header to read, so its name is the part after the final "/" plus the
    // MIME-derived extension.
    String filename = StringUtils.substringAfterLast(blobUrl, "/") + FileUtils.getExtFromMimeType(mimeType);
    // The script comes from WebJavascriptInterface and runs in the page; this callback only logs
    // what it evaluates to. getBase64FromBlobData below is the bridge method that accepts base64
    // file data and passes it back to the same interface for storage.
    webView.evaluateJavascript(
            WebJavascriptInterface.getBase64StringFromBlobUrl(blobUrl, filename, mimeType),
            result -> {
              Log.d(TAG, "call result=" + result);
            }
    );
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume asks Firebase Dynamic Links whether the current intent carries a link, and a
    // non-empty link is loaded directly, replacing the page on screen. Listeners are bound to this
    // activity, so they are removed when it stops.
    FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
              @Override
              public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                if (pendingDynamicLinkData != null) {
                  Uri deepLink = pendingDynamicLinkData.getLink();
                  Log.d(TAG, "deepLink=" + deepLink);
                  if (deepLink != null) {
                    if (StringUtils.isNotEmpty(deepLink.toString())) {
                      loadPage(deepLink.toString());
                    }
                  }
                }
              }
            })
            .addOnFailureListener(this, new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Log.w(TAG, "getDynamicLink:onFailure", e);
              }
            });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful pick is decoded by parseResult on API 21 and later, which handles single and
    // multiple selections; older versions pass the single data URI. The callback is then cleared
    // so it is answered once.
    if (requestCode == REQ_FILE_CHOOSE && resultCode == RESULT_OK && mFilePathCallback != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
      } else {
        mFilePathCallback.onReceiveValue(new Uri[]{data.getData()});
      }
      mFilePathCallback = null;
    } else if (requestCode == REQ_FILE_CHOOSE && resultCode != RESULT_OK) {
      if (mFilePathCallback != null) {
        mFilePathCallback.onReceiveValue(null);
        mFilePathCallback = null;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed");
    // This path takes plain history steps; the WebView key listener uses backPage instead and only
    // comes here when there is no history. With no history the user must confirm in a dialog
    // before finish closes the activity; the second button has no listener.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      AndroidUtils.makeYesNoAlertDialog(MainActivity.this, "어플리케이션을 종료하시겠습니까?", "확인",
          "취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          }, null).show();
    }
  }

  private void loadPage() {
    webView.loadUrl("http://www.shop.example/");
  }

  private void loadPage(String url) {
    webView.loadUrl(url);
  }

  /**
   * Returns the host of url, or an empty string when it does not parse, so callers can compare
   * hosts without handling exceptions.
   */
  private String getHost(String url) {
    try {
      URL reqUrl = new URL(url);
      return reqUrl.getHost();
    } catch (MalformedURLException e) {
      Log.e(TAG, Objects.requireNonNull(e.getMessage()));
    }
    return "";
  }

  /**
   * Accepts a URL only if it parses, uses http or https, and has a host equal to the shop base
   * host ignoring case; path and port are not checked. A bare path such as event/1 has no scheme,
   * fails to parse and yields false.
   */
  private boolean isShopUrl(String url) {
    try {
      URL reqUrl = new URL(url);
      String protocol = reqUrl.getProtocol();
      return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
              && getHost("http://www.shop.example/").equalsIgnoreCase(reqUrl.getHost());
    } catch (MalformedURLException e) {
      return false;
    }
  }

  /**
   * Path part of url; empty for a URL with no path or one that fails to parse.
   */
  private String getPath(String url) {
    try {
      URL reqUrl = new URL(url);
      return reqUrl.getPath();
    } catch (MalformedURLException e) {
      Log.e(TAG, Objects.requireNonNull(e.getMessage()));
    }
    return "";
  }

  // Returns the back/forward offset to the history entry with the given path, or 0 if none
  private int getIndexPage(String checkUrl) {
    final String host = getHost("http://www.shop.example/");
    WebBackForwardList bfl = this.webView.copyBackForwardList();
    int offset = -1;
    int historyCount = 0;
    // Walks backward from the entry just before the current one down to index 0. Entries whose
    // host is not the shop host are counted, and the first entry whose path equals checkUrl ends
    // the walk.
    while ((bfl.getCurrentIndex() + offset) >= 0) {
      String item_url = bfl.getItemAtIndex(bfl.getCurrentIndex() + offset).getUrl();
      String item_path = getPath(item_url);
      if (!getHost(item_url).equals(host)) {
        historyCount += 1;
      }

      if (item_path.equals(checkUrl)) {
        // The result is that entry's offset plus the number of off-host entries passed, or plus 1
        // when there were none. Example: current index 5, index 4 on another host, index 3 at
        // /shopping: offset -2 with one off-host entry returns -1.
        return offset + (historyCount == 0 ? 1 : historyCount);
      }
      offset--;
    }

    return 0;
  }

  /**
   * Chooses where back goes. From an off-host page it jumps toward the latest /shopping entry, or
   * failing that /smartorder, using getIndexPage's offset. On a shop result page it jumps relative
   * to its flow's entry, and elsewhere it takes one plain step. When no usable offset is found the
   * shop home is loaded, adding a new history entry instead of going back.
   */
  private void backPage() {
    if (this.webView.canGoBack()) {
      final String host = getHost("http://www.shop.example/");
      final String orgHost = getHost(this.webView.getUrl());
      final String url_path = getPath(this.webView.getUrl());

      if (!orgHost.equals(host)) {
        int page_idx = getIndexPage("/shopping");
        if (page_idx == 0) {
          page_idx = getIndexPage("/smartorder");
        }

        // canGoBackOrForward guards against an offset outside the history, in which case home is
        // loaded instead.
        if (page_idx != 0 && this.webView.canGoBackOrForward(page_idx)) {
          this.webView.goBackOrForward(page_idx);
        } else {
          loadPage("http://www.shop.example/");
        }
      } else {
        if (url_path.equals("/shopping/success") || url_path.equals("/shopping/fail")) {
          int page_idx = getIndexPage("/shopping");
          if (page_idx != 0 && this.webView.canGoBackOrForward(page_idx)) {
            // Jumps one step further back than the offset returned. Example: /shopping/success at
            // index 5, another shop page at index 4, /shopping at index 3: offset -2 with no
            // off-host entries gives page_idx -1, so the jump is -2 and lands on the /shopping
            // entry.
            webView.goBackOrForward(page_idx - 1);
          } else {
            loadPage("http://www.shop.example/");
          }
        } else if (url_path.equals("/smartorder/success") || url_path.equals("/smartorder/fail")) {
          int page_idx = getIndexPage("/smartorder");
          if (page_idx != 0 && this.webView.canGoBackOrForward(page_idx)) {
            webView.goBackOrForward(page_idx - 1);
          } else {
            loadPage("http://www.shop.example/");
          }
        } else {
          this.webView.goBack();
        }
      }
    }
  }

  /**
   * Chrome client that turns window.open into a full-screen dialog, shows page alerts as native
   * dialogs and opens the system file picker for file inputs.
   */
  public class CustomWebChromeClient extends WebChromeClient {
    private Activity context;
    /**
     * Dialog of the popup currently shown; each onCreateWindow replaces it, and it is set to null
     * when the popup page closes itself.
     */
    private Dialog dialog;

    public CustomWebChromeClient(Activity context) {
      this.context = context;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      Log.d(TAG, "onCreateWindow");
      Log.d(TAG, "URL=" + view.getUrl());

      // The popup WebView enables JavaScript but receives none of the main view's other settings
      // and no bridge object.
      final WebView newWebView = new WebView(context);
      WebSettings webSettings = newWebView.getSettings();
      webSettings.setJavaScriptEnabled(true);

      dialog = new Dialog(context);
      dialog.setContentView(newWebView);

      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      dialog.getWindow().setAttributes(params);
      dialog.show();

      // window.close in the popup dismisses its dialog.
      newWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
          Log.d(TAG, "closeWindow...");
          dialog.dismiss();
          dialog = null;
        }
      });

      newWebView.setWebViewClient(new CustomWebViewClient(context, null));
      ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
      // Handing the new WebView back through the transport message lets the opener's request load
      // inside it; returning true reports that a window was created.
      resultMsg.sendToTarget();

      return true;

    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      Log.d(TAG, "url=" + url);
      AndroidUtils.makeOKAlertDialog(view.getContext(), "알림", message, "확인", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }).show();

      // The alert is confirmed right away, so the page script continues without waiting for the
      // user to tap the dialog button.
      result.confirm();
      return true;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      // Accept types are only logged; the picker always asks for any MIME type.
      String[] acceptTypes = fileChooserParams.getAcceptTypes();
      Log.d(TAG, new Gson().toJson(acceptTypes));

      // A chooser still waiting is cancelled with null before the new callback replaces it.
      if (mFilePathCallback != null) {
        mFilePathCallback.onReceiveValue(null);
      }

      mFilePathCallback = filePathCallback;
      Intent pickFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
      pickFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
      pickFileIntent.setType("*/*");
      // Launched through the activity so the result returns to MainActivity.onActivityResult under
      // REQ_FILE_CHOOSE.
      context.startActivityForResult(pickFileIntent, REQ_FILE_CHOOSE);
      return true;
    }
  }

  /**
   * This and the following publish methods build a script that dispatches a window CustomEvent,
   * named for the page to listen for, with values in event.detail. Values are spliced into the
   * source text, so the coordinates here appear as plain numbers.
   */
  private String publishLocationEvent(float latitude, float longitude) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("locationUpdate");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    buffer.append("               latitude: " + latitude + ",\n");
    buffer.append("               longitude: " + longitude + "\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  private String publishFcmTokenEvent(String token) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("fcmTokenUpdate");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    // The token is placed between double quotes as it is, without escaping.
    buffer.append("               token: \"" + token + "\"\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  private String publishVersionEvent(String version) {
    Log.d(TAG, "version=" + version);
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("versionUpdate");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    buffer.append("               version: \"" + version + "\"\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  private String publishSubwayMapEvent(String flag) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("subwayMapEvent");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    // The only caller passes Y, placed between single quotes.
    buffer.append("               flag: '" + flag + "'\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  private String publishLocConfigEvent(String flag) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("locTermConfig");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    // getLocTermConfig passes Y or N from the stored consent flag.
    buffer.append("               flag: '" + flag + "'\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  private String publishMessageBoxEvent(String buyList, String eventList, String departList) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("messageBoxUpdate");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    // Each list is a JSON array string from getMessageBox, inserted unquoted so the page receives
    // arrays rather than strings.
    buffer.append("               buyList: " + buyList + "\n,");
    buffer.append("               eventList: " + eventList + "\n,");
    buffer.append("               departList: " + departList + "\n,");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");
    Log.d(TAG, buffer.toString());

    return buffer.toString();
  }

  private String publishDebugModeEvent() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("debugModeUpdate");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    // The flag is fixed at false whatever the build type.
    buffer.append("               debug: false\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  private String publishLoginInfoEvent(String info) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("window.dispatchEvent(\n");
    buffer.append("   new CustomEvent(\"");
    buffer.append("loginInfoUpdate");
    buffer.append("\", {\n");
    buffer.append("           detail: {\n");
    // JSONObject.quote escapes quotes, backslashes and control characters, so the stored login
    // info arrives as one JavaScript string literal whatever it contains.
    buffer.append("               loginInfo: " + JSONObject.quote(info) + "\n");
    buffer.append("           }\n");
    buffer.append("       }\n");
    buffer.append("   )\n");
    buffer.append(");");

    return buffer.toString();
  }

  /**
   * Acts only when PermissionUtil reports location permission: it then sends subwayMapEvent with Y
   * and the cached coordinates. Without permission this method itself sends nothing.
   */
  private void askDeviceLocPermission() {
    Log.d(TAG, "askDeviceLocPermission");

    boolean permissionGranted = permissionUtil.checkLocationPermission();
    if (permissionGranted) {
      Log.d(TAG, "location permission granted");
      if (webView != null) {
        webView.post(new Runnable() {
          @Override
          public void run() {
            webView.evaluateJavascript(
                    publishSubwayMapEvent("Y"),
                    result -> {
                      Log.d(TAG, "call result=" + result);
                    }
            );
          }
        });
        // updateLocation posts its own script, queued after the event above on the same UI thread.
        updateLocation();
      }
    }
  }

  /**
   * Builds a notice with today's date in a fixed year-month-day pattern, saying whether the
   * location terms were accepted; the listener runs on the OK button and may be null.
   */
  private void showAlertLocTerm(boolean term, DialogInterface.OnClickListener onClickListener) {
    String content;
    if (term) {
      content = "전송자: 예시 스토어\n일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
      content += "내용: 위치 정보 서비스 이용 약관 동의 완료";
    } else {
      content = "전송자: 예시 스토어\n일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
      content += "내용: 위치 정보 서비스 이용 약관 미동의 완료";
    }
    AndroidUtils.makeOKAlertDialog(
            MainActivity.this,
            "위치 정보 서비스 이용약관 동의",
            content,
            "확인", onClickListener)
            .show();
  }

  /**
   * Reads the coordinates cached under LAT and LNG when the runnable runs, not when it was posted,
   * and sends them as a locationUpdate event. Bridge calls arrive off the UI thread, while
   * evaluateJavascript has to run on it, hence the post.
   */
  private void updateLocation() {
    webView.post(new Runnable() {
      @Override
      public void run() {
        float lat = localCacheData.getFloatValue("LAT");
        float lng = localCacheData.getFloatValue("LNG");
        Log.d(TAG, "lat=" + lat + ",lng=" + lng);
        webView.evaluateJavascript(
                publishLocationEvent(lat, lng),
                result -> {
                  Log.d(TAG, "call result=" + result);
                }
        );
      }
    });
  }

  @Override
  public void permissionLocationCallback(boolean result) {
    if (result) {
      Log.d(TAG, "permissionLocationCallback true");
      askDeviceLocPermission();
      gpsUtils = new GPSUtils(this);
      gpsUtils.initLocation();
    }
  }

  @Override
  public void loadingStart(String url) {
    // The URL recorded here is what the bridge proxy checks on each call.
    pageUrl = url;
  }

  @Override
  public void loadingFinish() {
    // Every finished page load retries the one-time transfer of push settings.
    setPushReceiveData();
  }

  @Override
  public void getLocTermConfig() {
    // Replies with the stored location-terms consent as Y or N in a locTermConfig event.
    final boolean flag = localCacheData.getBooleanConfig("LOC_TERM");
    if (webView != null) {
      webView.post(new Runnable() {
        @Override
        public void run() {
          webView.evaluateJavascript(
                  publishLocConfigEvent(flag ? "Y" : "N"),
                  result -> {
                    Log.d(TAG, "call result=" + result);
                  }
          );
        }
      });
    }
  }

  @Override
  public void getLocTerm() {
    final boolean flag = localCacheData.getBooleanConfig("LOC_TERM");
    if (!flag) {
      // Without recorded consent a two-button dialog asks for it. The first listener stores
      // refusal and shows the refusal notice; the second stores consent, shows the acceptance
      // notice, then checks location permission. With consent already stored the dialog is
      // skipped.
      AndroidUtils.makeYesNoAlertDialog(this, "위치 정보 서비스 이용약관 동의", getString(R.string.loc_term_info),
              "동의안함", "동의", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.d(TAG, "동의안함");
                  localCacheData.setBooleanConfig("LOC_TERM", false);
                  showAlertLocTerm(false, null);
                }
              }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Log.d(TAG, "동의함");
                  localCacheData.setBooleanConfig("LOC_TERM", true);
                  showAlertLocTerm(true, null);
                  askDeviceLocPermission();
                }
              }).show();
    } else {
      askDeviceLocPermission();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    Log.d(TAG, "onRequestPermissionsResult=" + requestCode);
    // Forwards to PermissionUtil, which was built with this activity as its PermissionCallback in
    // onCreate.
    permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void setLocTerm(String flag, String needAlert) {
    // Only the exact string Y counts as consent; anything else stores false. flag must not be
    // null.
    boolean bFlag = flag.equals("Y");
    Log.d(TAG, "setLocTerm. term=" + flag + ", isGranted=" + bFlag);
    localCacheData.setBooleanConfig("LOC_TERM", bFlag);

    // needAlert Y shows the notice, and closing it with OK sends the updated flag back to the page
    // through getLocTermConfig.
    if(StringUtils.isNotBlank(needAlert) && "Y".equals(needAlert)) {
      showAlertLocTerm(bFlag, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          getLocTermConfig();
        }
      });
    }
  }

  @Override
  public void getLocationInfo() {
    if (webView != null) {
      updateLocation();
    }
  }

  @Override
  public void getVersion() {
    webView.post(new Runnable() {
      @Override
      public void run() {
        try {
          // versionName is read inside the runnable; a NameNotFoundException is only printed and
          // nothing is sent.
          PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
          webView.evaluateJavascript(
                  publishVersionEvent(info.versionName),
                  result -> {
                    Log.d(TAG, "call result=" + result);
                  }
          );
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void getFcmToken() {
    webView.post(new Runnable() {
      @Override
      public void run() {
        // The empty default means a token that has not arrived yet produces no event at all,
        // rather than an empty token.
        final String token = localCacheData.getStringValue("FCM_TOKEN", "");
        Log.d(TAG, "token present=" + StringUtils.isNotEmpty(token));
        if (StringUtils.isNotEmpty(token)) {
          webView.evaluateJavascript(
                  publishFcmTokenEvent(token),
                  result -> {
                    Log.d(TAG, "call result=" + result);
                  }
          );
        }
      }
    });
  }

  @Override
  public void setPushConfig(String type, String flag) {
    String finalMessage;
    // Shows the outcome of a push opt-in change: type buy, event or depart picks the dialog title,
    // flag Y picks the accepted wording and any other flag the refused wording. Other types show
    // nothing, and a null type throws.
    if (type.equals("buy")) {
      if ("Y".equals(flag)) {
        finalMessage = "전송자: 예시 스토어\n";
        finalMessage += "일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
        finalMessage += "내용: 수신 동의 처리 완료";
      } else {
        finalMessage = "전송자: 예시 스토어\n";
        finalMessage += "일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
        finalMessage += "내용: 수신 거부 처리 완료";
      }
      AndroidUtils.makeOKAlertDialog(
              this,
              "서비스 정보 수신 처리 결과",
              finalMessage,
              "확인",
              null)
              .show();
    } else if (type.equals("event")) {
      if ("Y".equals(flag)) {
        finalMessage = "전송자: 예시 스토어\n";
        finalMessage += "일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
        finalMessage += "내용: 수신 동의 처리 완료";
      } else {
        finalMessage = "전송자: 예시 스토어\n";
        finalMessage += "일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
        finalMessage += "내용: 수신 거부 처리 완료";
      }
      AndroidUtils.makeOKAlertDialog(
              this,
              "광고 정보 수신 처리 결과",
              finalMessage,
              "확인",
              null)
              .show();
    } else if (type.equals("depart")) {
      if ("Y".equals(flag)) {
        finalMessage = "전송자: 예시 스토어\n";
        finalMessage += "일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
        finalMessage += "내용: 수신 동의 처리 완료";
      } else {
        finalMessage = "전송자: 예시 스토어\n";
        finalMessage += "일자: " + new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()) + "\n";
        finalMessage += "내용: 수신 거부 처리 완료";
      }
      AndroidUtils.makeOKAlertDialog(
              this,
              "출발 후 15분 알림 수신 처리 결과",
              finalMessage,
              "확인",
              null)
              .show();
    }
  }

  @Override
  public void showMessage(String message) {
    Toast.makeText(this.getBaseContext(), message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void goBack() {
    // Posted because backPage uses WebView history methods that must run on the UI thread, while
    // bridge calls arrive on another thread.
    webView.post(new Runnable() {
      @Override
      public void run() {
        backPage();
      }
    });
  }

  @Override
  public void nativeLogin(String type) {
    Log.d(TAG, "loginType=" + type);
    // Only kakao and naver are handled; any other type does nothing. type must not be null.
    if (type.equals("kakao")) {
      KakaoSdkUtil.getInstance(this).kakaoLogin(new KakaoSnsLoginCallback() {
        @Override
        public void loginSuccess(String id, String token, Account account) {
          Log.d(TAG, "kakao token received");
          Log.d(TAG, "id=" + id + ", account=" + account);
          // On success the shop's SNS join page opens with id, email, gender and token as query
          // parameters, each encoded with Uri.encode.
          final String joinUrl = "https://www.shop.example//join/sns?type=kakao&id=" + Uri.encode(id) + "&email=" + Uri.encode(account.getEmail()) + "&gender=" + Uri.encode(account.getGender()) + "&token=" + Uri.encode(token);
          loadPage(joinUrl);
        }

        @Override
        public void loginFail(String message) {
          Log.d(TAG, "SNS 로그인 실패. [" + message + "]");
          AndroidUtils.makeOKAlertDialog(
                  MainActivity.this,
                  "안내",
                  "카카오톡 로그인에 실패하였습니다. 오류내용 : [" + message + "]",
                  "확인", null).show();
        }
      });
    } else if (type.equals("naver")) {
      NaverSdkUtil.getInstance(this).naverLogin(new NaverSnsLoginCallback() {
        @Override
        public void loginSuccess(String token, NidProfile nidProfile) {
          Log.d(TAG, "naver token received");
          Log.d(TAG, "account=" + nidProfile.getId() + ", email=" + nidProfile.getEmail());
          // Same join flow for the naver branch; a blank email becomes an empty parameter instead
          // of being encoded.
          final String joinUrl = "https://www.shop.example//join/sns?type=naver&id=" + Uri.encode(nidProfile.getId()) + "&email=" + (StringUtils.isNotBlank(nidProfile.getEmail()) ? Uri.encode(nidProfile.getEmail()) : "") + "&gender=" + Uri.encode(nidProfile.getGender()) + "&token=" + Uri.encode(token);
          loadPage(joinUrl);
        }

        @Override
        public void loginFail(String message) {
        }
      });
    }
  }

  @Override
  public void setLoginInfo(String info) {
    // Stored as given for getLoginInfo to return later; this class never clears LOGIN_INFO.
    localCacheData.setStringValue("LOGIN_INFO", info);
  }

  @Override
  public void getLoginInfo() {
    // Read on the calling thread; the runnable sends the value captured here.
    final String info = localCacheData.getStringValue("LOGIN_INFO");
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.evaluateJavascript(
                publishLoginInfoEvent(info),
                result -> {
                  Log.d(TAG, "call result=" + result);
                }
        );
      }
    });
  }

  @Override
  public void getMessageBox() {
    Log.d(TAG, "getMessageBox....!");
    // Reads every stored push row of the three kinds on the calling thread. Rows are turned into
    // JSON strings before the Realm instance closes below, since Realm objects cannot be used
    // after close or from another thread; the posted runnable captures only those strings.
    Realm realm = Realm.getDefaultInstance();
    final List<BuyPushObject> buyList = realm.where(BuyPushObject.class).findAll();
    final List<EventPushObject> eventList = realm.where(EventPushObject.class).findAll();
    final List<DepartPushObject> departList = realm.where(DepartPushObject.class).findAll();

    try {
      JSONArray buyJsonArr = new JSONArray();
      // Buy rows carry mall and product fields besides the id, pushType, message, url and
      // created_at shared with event rows.
      for (BuyPushObject obj : buyList) {
        JSONObject objJson = new JSONObject();
        objJson.put("id", obj.getId());
        objJson.put("pushType", obj.getType());
        Log.d(TAG, "message=" + obj.getMessage());
        objJson.put("message", obj.getMessage());
        objJson.put("url", obj.getUrl());
        objJson.put("mall_code", obj.getMall_code());
        objJson.put("mall_name", obj.getMall_name());
        objJson.put("product_info", obj.getProduct_info());
        objJson.put("created_at", obj.getCreated_at());
        buyJsonArr.put(objJson);
      }
      final String buyJsonArrStr = buyJsonArr.toString();
      Log.d(TAG, "buyList=" + buyJsonArrStr);

      JSONArray eventJsonArr = new JSONArray();
      for (EventPushObject obj : eventList) {
        JSONObject objJson = new JSONObject();
        objJson.put("id", obj.getId());
        objJson.put("pushType", obj.getType());
        objJson.put("message", obj.getMessage());
        objJson.put("url", obj.getUrl());
        objJson.put("created_at", obj.getCreated_at());
        eventJsonArr.put(objJson);
      }
      final String eventListStr = eventJsonArr.toString();
      Log.d(TAG, "eventList=" + eventListStr);

      JSONArray departJsonArr = new JSONArray();
      // Depart rows carry no url.
      for (DepartPushObject obj : departList) {
        JSONObject objJson = new JSONObject();
        objJson.put("id", obj.getId());
        objJson.put("pushType", obj.getType());
        objJson.put("message", obj.getMessage());
        objJson.put("created_at", obj.getCreated_at());
        departJsonArr.put(objJson);
      }
      final String departListStr = departJsonArr.toString();
      Log.d(TAG, "departList=" + departListStr);

      webView.post(new Runnable() {
        @Override
        public void run() {
          webView.evaluateJavascript(
                  publishMessageBoxEvent(buyJsonArrStr, eventListStr, departListStr),
                  result -> {
                    Log.d(TAG, "call result=" + result);
                  }
          );
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "getMessageBox failed", e);
    }
    // Closed after the try block, so it is released also when building the JSON throws.
    realm.close();
  }

  @Override
  public void permissionCallback() {

  }

  @Override
  public void getDebugMode() {
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.evaluateJavascript(
                publishDebugModeEvent(),
                result -> {
                  Log.d(TAG, "call result=" + result);
                }
        );
      }
    });
  }

  @Override
  public void shareLink(String urlKey) {
    // The dynamic link's link parameter points to the shop's redirect page with urlKey appended
    // unencoded; the whole link is shared as plain text through the system chooser.
    String link = "https://links.example/?link=http://www.shop.example/goto?redirectUrl=" + urlKey + "&apn=com.welvodor.happyrail&isi=APP_STORE_ID&ibi=com.welvodor.happyrail&efr=1";

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/html");
    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
    startActivity(Intent.createChooser(shareIntent, "공유하기"));
  }

  @Override
  public void openLink(String url) {
    // Hands the URL to the system so another app can open it.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @Override
  public void getBase64FromBlobData(String base64Data, String filename, String mimeType) {
    try {
      // Storage is delegated to WebJavascriptInterface; an exception is only logged, so the page
      // receives no failure signal.
      webJavascriptInterface.convertBase64StringToImageAndStoreIt(base64Data, filename, mimeType);
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
    }
  }

  /**
   * Copies the values cached under FCM_TOKEN_BUY, FCM_TOKEN_EVENT and FCM_TOKEN_DEPART into the
   * page's localStorage as one JSON object, then removes them from LocalCacheData once the script
   * has run.
   */
  private void setPushReceiveData() {
    final String fcmTokenBuy = localCacheData.getStringValue("FCM_TOKEN_BUY");
    final String fcmTokenEvent = localCacheData.getStringValue("FCM_TOKEN_EVENT");
    final String fcmTokenDepart = localCacheData.getStringValue("FCM_TOKEN_DEPART");

    // Runs only when both buy and event values are present; the depart value is not checked. Until
    // then the values stay cached and each later loadingFinish tries again.
    if (StringUtils.isNotBlank(fcmTokenBuy) && StringUtils.isNotBlank(fcmTokenEvent)) {
      StringBuffer dataBuffer = new StringBuffer()
              .append("window.localStorage.setItem(\"korail::push::receive:::data\", JSON.stringify({pushRcvBuy: \"" + fcmTokenBuy + "\", pushRcvEvent: \"" + fcmTokenEvent + "\", pushRcvDepart: \"" + fcmTokenDepart + "\"}))");
      webView.evaluateJavascript(
              dataBuffer.toString(),
              result -> {
                // 1회성 데이터기 때문에 웹에 set 후 바로 삭제한다
                localCacheData.remove("FCM_TOKEN_BUY");
                localCacheData.remove("FCM_TOKEN_EVENT");
                localCacheData.remove("FCM_TOKEN_DEPART");
              }
      );
    }
  }

}
