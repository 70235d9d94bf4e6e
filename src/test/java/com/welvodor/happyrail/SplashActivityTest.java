/*
 * Drives SplashActivity through its permission requests and consent dialogs to check when it opens
 * MainActivity and when it only closes. launch builds the activity from the app's own launcher
 * intent. The tests then use answer, tap and dialog from AppTestBase for permission results and
 * dialog buttons. startedActivity reads which screen was started. The location permission is asked
 * for on the first run only, and the notification permission follows once the required four are
 * answered.
 */
package com.welvodor.happyrail;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvodor.happyrail.utils.LocalCacheData;
import com.welvodor.happyrail.utils.PermissionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestBase {
    /**
     * The four permissions that every launch asks for; location is added to them on the first run
     * only.
     */
    private static final String[] REQUIRED = {CAMERA, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO};

    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so whatever the splash
        // requests on start-up is recorded before the test reads it.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static String startedActivity(Activity activity) {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && started.getComponent() == null); // skip the permission requests
        // Each getNextStartedActivity call consumes one intent, so a later call sees only later
        // starts; null means no screen was started.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksForLocationTooAndLaterRunsDoNot() {
        // The first launch asks for five permissions at once, with location last.
        String[] asked = shadowOf(launch()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO,
                ACCESS_FINE_LOCATION}, asked);
        // The second launch shares app state with the first and leaves location out.
        assertArrayEquals(REQUIRED, shadowOf(launch()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedStartAsksForNotificationsThenConsentAndOpensMain() {
        SplashActivity activity = launch();
        // location denied alone does not stop the start
        answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED,
                PERMISSION_DENIED);
        // The test expects the next request, made once the five are answered, to be
        // POST_NOTIFICATIONS alone; granting it brings up the consent questions.
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, answer(activity, PERMISSION_GRANTED));
        LocalCacheData cache = new LocalCacheData(app);

        // Questions for buy, event and depart alternate with result dialogs. Positive agrees and
        // stores "Y", negative refuses and stores "N", and each result dialog's positive button
        // moves on to the next question.
        tap(BUTTON_POSITIVE);
        assertEquals("서비스 정보 수신 처리 결과", shadowOf(dialog()).getTitle());
        assertEquals("Y", cache.getStringValue("FCM_TOKEN_BUY"));
        tap(BUTTON_POSITIVE);
        tap(BUTTON_NEGATIVE);
        assertEquals("광고 정보 수신 거부 처리 결과", shadowOf(dialog()).getTitle());
        assertEquals("N", cache.getStringValue("FCM_TOKEN_EVENT"));
        tap(BUTTON_POSITIVE);
        // While the depart question is still open, nothing has been started.
        assertNull(startedActivity(activity));
        tap(BUTTON_POSITIVE);
        assertEquals("Y", cache.getStringValue("FCM_TOKEN_DEPART"));
        tap(BUTTON_POSITIVE);
        // Only after the last result dialog is closed does the splash open MainActivity and
        // finish.
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedRequiredPermissionShowsTheDialogThatClosesTheApp() {
        SplashActivity activity = launch();
        answer(activity, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED,
                PERMISSION_GRANTED);
        // Back and an outside tap can't dismiss this dialog, so its button is the only way out.
        assertFalse(shadowOf(dialog()).isCancelable());
        tap(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The last request is still the first one, CAMERA first, so nothing is asked again after
        // the denial.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedActivity(activity));
    }

    @Test
    public void everythingGrantedGoesStraightToMain() {
        // Granting all six permissions before launch leaves nothing to ask.
        shadowOf(app).grantPermissions(REQUIRED);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, POST_NOTIFICATIONS);
        SplashActivity activity = launch();
        // With nothing to ask, the splash makes no request, shows no dialog and goes to
        // MainActivity.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void locationRequestReportsItsAnswer() {
        // A one-element array lets the anonymous callback write the result, since it can only
        // capture effectively final locals.
        Boolean[] reported = new Boolean[1];
        PermissionUtil permissionUtil = new PermissionUtil(launch(), new PermissionUtil.PermissionCallback() {
            @Override
            public void permissionCallback() {
            }

            @Override
            public void permissionLocationCallback(boolean granted) {
                reported[0] = granted;
            }
        });
        String[] location = {ACCESS_FINE_LOCATION};
        permissionUtil.onRequestPermissionsResult(PermissionUtil.REQ_LOC_PERMISSION_CODE, location,
                new int[]{PERMISSION_GRANTED});
        assertTrue(reported[0]);
        // A denial is not reported at once: reported keeps true from the grant until the positive
        // button of the dialog shown for the denial sets it false.
        permissionUtil.onRequestPermissionsResult(PermissionUtil.REQ_LOC_PERMISSION_CODE, location,
                new int[]{PERMISSION_DENIED});
        assertTrue(reported[0]);
        tap(BUTTON_POSITIVE);
        assertFalse(reported[0]);
    }
}
