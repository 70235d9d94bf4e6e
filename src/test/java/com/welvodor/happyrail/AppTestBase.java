/*
 * Shared base for the Robolectric tests. signPackage runs before each test. The helpers start
 * MainActivity and flush the main looper before reading WebView or dialog state. They also do what
 * Robolectric doesn't: report page start to the client, answer permission requests through the
 * activity's dispatch path, and run evaluated scripts in Rhino to see which page event they fire.
 */
package com.welvodor.happyrail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Runs the app as the device would: the package signed, and the page's part played here. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void signPackage() {
        app = RuntimeEnvironment.getApplication();
        // Gives the app's own package one fixed signature, so code that reads the package's
        // signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    /** Starts MainActivity, and the page that it loads, as the WebView reports it. */
    protected MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The shadow WebView doesn't call its client, so this reports the start of the loaded page
        // by hand, as a real WebView would.
        page(activity).getWebViewClient().onPageStarted(webView(activity), webView(activity).getUrl(), null);
        return activity;
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    protected static ShadowWebView page(MainActivity activity) {
        // Runs tasks posted to the main looper first, so loads and evaluations queued by the
        // activity show in the shadow.
        idle();
        return shadowOf(webView(activity));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void tap(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected static WebJavascriptInterface bridge(MainActivity activity) {
        // "android" is the name the activity registers the bridge under, which the page sees as
        // window.android.
        return (WebJavascriptInterface) page(activity).getJavascriptInterface("android");
    }

    /** Runs the main looper task by task and returns each event fired by the scripts the page got. */
    protected static List<JSONObject> events(MainActivity activity) throws Exception {
        ShadowWebView page = shadowOf(webView(activity));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<JSONObject> events = new ArrayList<>();
        String last = page.getLastEvaluatedJavascript();
        // Tasks run one at a time, so each evaluation is caught before a later one replaces it,
        // and a new stored string reference marks a new evaluation. Two tasks that each evaluate a
        // script yield two events.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (page.getLastEvaluatedJavascript() != last) {
                last = page.getLastEvaluatedJavascript();
                events.add(firedEvent(last));
            }
        }
        return events;
    }

    /** Answers the activity's last permission request as the system does, and returns what it asked. */
    protected static String[] answer(Activity activity, int... results) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult isn't public, so reflection calls it with the extras
        // the system would send, and it delivers the results to the activity's permission
        // callback. results should give one entry per requested permission.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        idle();
        return request.requestedPermissions;
    }

    /** Runs the script that the app evaluated as the page would, and returns the event it fired. */
    protected static JSONObject firedEvent(String script) throws Exception {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret the script instead of generating bytecode.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // Defines just enough of a page: CustomEvent keeps type and detail, and
            // window.dispatchEvent stores them as JSON in fired, so only the last event a script
            // fires is kept.
            cx.evaluateString(scope, "var fired = null;"
                    + "function CustomEvent(type, init) { this.type = type; this.detail = init.detail; }"
                    + "var window = { dispatchEvent: function (e) {"
                    + " fired = JSON.stringify({ type: e.type, detail: e.detail }); } };", "page", 1, null);
            cx.evaluateString(scope, script, "app", 1, null);
            return new JSONObject((String) scope.get("fired", scope));
        } finally {
            // Pairs with enter so the Rhino context is released even when the script throws.
            org.mozilla.javascript.Context.exit();
        }
    }
}
