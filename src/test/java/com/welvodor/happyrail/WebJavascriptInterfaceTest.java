/*
 * Each test starts MainActivity, calls bridge methods as the page would, and checks what comes
 * back. That covers the events sent to the page, read with events and unwrapped by only, and any
 * dialogs, toasts or started intents. It also covers what LocalCacheData keeps. The sign-in tests
 * name a Kakao or Naver user before performNativeLogin, so the join page address can be checked
 * against a known id and email. The location tests grant or withhold ACCESS_FINE_LOCATION and give
 * the LocationManager shadow a last known or simulated position.
 */
package com.welvodor.happyrail;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.User;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.data.NidProfile;
import com.welvodor.happyrail.utils.LocalCacheData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The page's window.android calls, made as the page makes them. */
public class WebJavascriptInterfaceTest extends AppTestBase {
    /**
     * Asserts that exactly one event of the given type was sent and returns its detail. The event
     * list is the failure message, so an extra event shows up in the report. The tests call this
     * after each bridge call and expect one event each time, so they rely on each events read
     * seeing only the events sent since the previous read.
     */
    private static JSONObject only(List<JSONObject> events, String type) throws Exception {
        assertEquals(events.toString(), 1, events.size());
        assertEquals(type, events.get(0).getString("type"));
        return events.get(0).getJSONObject("detail");
    }

    @Test
    public void getVersionAndGetDebugModeAnswerWithTheirEvents() throws Exception {
        MainActivity activity = startMain(new Intent());
        bridge(activity).getVersion();
        assertEquals("1.0.0", only(events(activity), "versionUpdate").getString("version"));
        bridge(activity).getDebugMode();
        assertFalse(only(events(activity), "debugModeUpdate").getBoolean("debug"));

        // Once a page outside the shop has started loading, getVersion sends nothing back.
        page(activity).getWebViewClient().onPageStarted(webView(activity), "https://pg.example/", null);
        bridge(activity).getVersion();
        assertTrue(events(activity).isEmpty());
    }

    @Test
    public void getFcmTokenAnswersWithTheTokenFetchedAtStart() throws Exception {
        MainActivity activity = startMain(new Intent());
        bridge(activity).getFcmToken();
        // getToken returns the same token on every call, so this read matches the token fetched
        // when MainActivity started.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, only(events(activity), "fcmTokenUpdate").getString("token"));
        assertEquals(token, new LocalCacheData(app).getStringValue("FCM_TOKEN"));

        // With FCM_TOKEN removed from the cache, getFcmToken sends nothing, so the answer comes
        // from the cache and not from a new fetch.
        new LocalCacheData(app).remove("FCM_TOKEN");
        bridge(activity).getFcmToken();
        assertTrue(events(activity).isEmpty());
    }

    @Test
    public void getLocationInfoAnswersWithTheDevicePosition() throws Exception {
        MainActivity unknown = startMain(new Intent());
        bridge(unknown).getLocationInfo();
        // Without the permission or a known position, latitude is reported as 0; the 0 delta makes
        // this an exact match.
        assertEquals(0, only(events(unknown), "locationUpdate").getDouble("latitude"), 0);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location seoul = new Location(LocationManager.GPS_PROVIDER);
        seoul.setLatitude(37.5547);
        seoul.setLongitude(126.9707);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, seoul);
        // A second MainActivity is started after the permission and the GPS fix are set, so it
        // sees both.
        MainActivity activity = startMain(new Intent());
        bridge(activity).getLocationInfo();
        JSONObject detail = only(events(activity), "locationUpdate");
        assertEquals(37.5547, detail.getDouble("latitude"), 1e-4);

        Location busan = new Location(LocationManager.FUSED_PROVIDER);
        busan.setLatitude(35.1151);
        busan.setLongitude(129.0415);
        // simulateLocation delivers a fused-provider update, and the next getLocationInfo reports
        // its longitude, not the earlier GPS fix.
        shadowOf(locationManager).simulateLocation(busan);
        bridge(activity).getLocationInfo();
        assertEquals(129.0415, only(events(activity), "locationUpdate").getDouble("longitude"), 1e-4);
    }

    @Test
    public void getLocTermAskedFirstShowsTheTermsAndAgreeingAsksForLocation() throws Exception {
        MainActivity activity = startMain(new Intent());
        bridge(activity).getLocTerm();
        // On the first ask, the dialog shows the location terms text.
        assertEquals(activity.getString(R.string.loc_term_info), shadowOf(dialog()).getMessage());
        tap(BUTTON_POSITIVE);
        // Passing true as the default means a false result proves the refusal was written, not
        // defaulted: here the positive button declines the terms.
        assertFalse(new LocalCacheData(app).getBooleanConfig("LOC_TERM", true));
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("약관 미동의 완료"));

        bridge(activity).getLocTerm();
        // The negative button agrees. It stores LOC_TERM as true, then sends subwayMapEvent with
        // flag "Y" followed by locationUpdate, in that order.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        List<JSONObject> events = events(activity);
        assertTrue(new LocalCacheData(app).getBooleanConfig("LOC_TERM"));
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("약관 동의 완료"));
        assertEquals("subwayMapEvent", events.get(0).getString("type"));
        assertEquals("Y", events.get(0).getJSONObject("detail").getString("flag"));
        assertEquals("locationUpdate", events.get(1).getString("type"));

        // Agreeing then asks for ACCESS_FINE_LOCATION; denying it shows the dialog that starts
        // "위치정보 기능을".
        assertEquals(ACCESS_FINE_LOCATION, answer(activity, PERMISSION_DENIED)[0]);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("위치정보 기능을"));
    }

    @Test
    public void getLocTermAlreadyAgreedGoesStraightToLocation() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        new LocalCacheData(app).setBooleanConfig("LOC_TERM", true);
        MainActivity activity = startMain(new Intent());
        bridge(activity).getLocTerm();
        List<JSONObject> events = events(activity);
        // With the terms agreed and the permission granted, no dialog and no request appear, only
        // the same two events.
        assertNull(dialog());
        assertEquals("subwayMapEvent", events.get(0).getString("type"));
        assertEquals("locationUpdate", events.get(1).getString("type"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void setLocTermStoresTheChoiceAndItsAlertSendsTheConfig() throws Exception {
        MainActivity activity = startMain(new Intent());
        bridge(activity).getLocTermConfig();
        // Before any choice is stored, the flag is "N".
        assertEquals("N", only(events(activity), "locTermConfig").getString("flag"));

        // With "N" as its second argument setLocTerm shows no alert; with "Y" it shows the
        // agreement alert, whose positive button sends locTermConfig with the stored flag.
        bridge(activity).setLocTerm("Y", "N");
        assertNull(dialog());
        bridge(activity).setLocTerm("Y", "Y");
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("약관 동의 완료"));
        dialog().getButton(BUTTON_POSITIVE).performClick();
        assertEquals("Y", only(events(activity), "locTermConfig").getString("flag"));
    }

    @Test
    public void setPushConfigShowsTheResultOfEachChoice() {
        MainActivity activity = startMain(new Intent());
        // Each row holds a push type, a choice, the expected title and the expected ending of the
        // message; "N" gives the refusal ending.
        String[][] cases = {{"buy", "Y", "서비스 정보 수신 처리 결과", "수신 동의 처리 완료"},
                {"event", "N", "광고 정보 수신 처리 결과", "수신 거부 처리 완료"},
                {"depart", "Y", "출발 후 15분 알림 수신 처리 결과", "수신 동의 처리 완료"}};
        for (String[] c : cases) {
            bridge(activity).setPushConfig(c[0], c[1]);
            assertEquals(c[2], shadowOf(dialog()).getTitle());
            assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(c[3]));
        }
    }

    @Test
    public void loginInfoThatThePageSetsComesBackToIt() throws Exception {
        MainActivity activity = startMain(new Intent());
        bridge(activity).getLoginInfo();
        // Before setLoginInfo, the answer is an empty string.
        assertEquals("", only(events(activity), "loginInfoUpdate").getString("loginInfo"));
        String info = "{\"userId\":\"kim\",\"name\":\"김\"}";
        bridge(activity).setLoginInfo(info);
        bridge(activity).getLoginInfo();
        // The string set by the page comes back unchanged.
        assertEquals(info, only(events(activity), "loginInfoUpdate").getString("loginInfo"));
    }

    @Test
    public void shareOpenAndShowMessageGoToTheSystem() {
        MainActivity activity = startMain(new Intent());
        // The argument is passed on as given, still encoded, as the redirectUrl of the shop's goto
        // address. That address becomes the link parameter of the shared text, sent as ACTION_SEND
        // inside a chooser.
        bridge(activity).shareLink("goods%2F1");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "https://links.example/?link=http://www.shop.example/goto?redirectUrl=goods%2F1&"));

        // openLink starts ACTION_VIEW with the given address as its data.
        bridge(activity).openLink("https://www.rail.example/timetable");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.rail.example/timetable"), view.getData());

        bridge(activity).showMessage("장바구니에 담았습니다");
        // showMessage shows its text as a toast.
        assertEquals("장바구니에 담았습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeLoginOpensTheJoinPageOfTheSignedInAccount() {
        MainActivity activity = startMain(new Intent());
        UserApiClient.getInstance().setUser(new User(7L, new Account("kim+1@mail.example", "female")));
        bridge(activity).performNativeLogin("kakao");
        assertTrue(page(activity).getLastLoadedUrl().startsWith("https://www.shop.example//join/sns?type=kakao"
                + "&id=7&email=kim%2B1%40mail.example&gender=female&token="));

        NaverIdLoginSDK.setProfile(new NidProfile("n-3", "lee@mail.example", "M"));
        bridge(activity).performNativeLogin("naver");
        // Here the whole address can be compared, because getAccessToken returns the token made
        // during the Naver sign-in.
        assertEquals("https://www.shop.example//join/sns?type=naver&id=n-3&email=lee%40mail.example&gender=M&token="
                + NaverIdLoginSDK.getAccessToken(), page(activity).getLastLoadedUrl());

        // An unrecognised provider such as "apple" shows no dialog.
        bridge(activity).performNativeLogin("apple");
        assertNull(dialog());
    }

    @Test
    public void failedKakaoLoginShowsItsError() {
        MainActivity activity = startMain(new Intent());
        // With no user set, loginWithKakaoAccount fails with "no Kakao account is signed in". The
        // dialog quotes that message in brackets, and the page stays on the shop's home address.
        UserApiClient.getInstance().setUser(null);
        bridge(activity).performNativeLogin("kakao");
        assertEquals("카카오톡 로그인에 실패하였습니다. 오류내용 : [no Kakao account is signed in]",
                shadowOf(dialog()).getMessage());
        assertEquals("http://www.shop.example/", page(activity).getLastLoadedUrl());
    }
}
