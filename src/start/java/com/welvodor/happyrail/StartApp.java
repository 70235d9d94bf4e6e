/*
 * Drives the app from launch as a user would and prints each step. A loop checks, in priority
 * order, the latest permission request, the latest dialog and the next started activity, and
 * answers whichever is new. It opens explicit activity intents in turn until nothing new is
 * started. At the end it prints the page MainActivity loaded.
 */
package com.welvodor.happyrail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Starts the app in Robolectric as a person would: opens the manifest's launcher activity, grants
 * each permission that it asks for, taps each dialog's first button, follows the app into
 * MainActivity, and prints what shows with the app's log.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's captured Log output to stdout, interleaved with the printed steps.
        ShadowLog.stream = System.out;
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        PermissionsRequest answered = null;
        AlertDialog tapped = null;
        while (true) {
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            AlertDialog dialog = dialog();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getLastRequestedPermission keeps returning the same request, so comparing it with
            // the one already answered stops it being granted twice.
            if (request != null && request != answered) {
                answered = request;
                say("asks for " + Arrays.toString(request.requestedPermissions) + ": granted");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                answer(activity, granted);
            } else if (dialog != null && dialog != tapped && dialog.isShowing()) {
                tapped = dialog;
                say("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
                say("taps: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (next != null && next.getComponent() != null) {
                activity = open(next);
            } else if (next == null) {
                break;
            }
        }
        if (activity instanceof MainActivity) {
            say("MainActivity loads " + page((MainActivity) activity).getLastLoadedUrl());
        }
    }

    private static Activity open(Intent intent) throws Exception {
        say("opens " + intent.getComponent().getShortClassName());
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static void say(String line) {
        System.out.println("\n>>> " + line + "\n");
    }
}
