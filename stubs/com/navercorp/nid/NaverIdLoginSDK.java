/*
 * Stand-in for Naver's sign-in SDK, a sign-in service that is not rebuilt here. Nobody is signed
 * in until a test's own call to setProfile names the user; sign-in then makes a token for that
 * sign-in, and callProfileApi answers with that user's profile.
 */
package com.navercorp.nid;

import android.content.Context;

import com.navercorp.nid.profile.data.NidProfile;

import java.util.UUID;

public class NaverIdLoginSDK {
    private static NidProfile profile;
    private static String accessToken;

    public interface LoginCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public interface ProfileCallback {
        void onSuccess(NidProfile profile);

        void onFailure(String message);
    }

    public static void setProfile(NidProfile nidProfile) {
        profile = nidProfile;
        accessToken = null;
    }

    public static void authenticate(Context context, LoginCallback callback) {
        accessToken = profile == null ? null : UUID.randomUUID().toString();
        if (accessToken == null) {
            callback.onFailure("no Naver account is signed in");
        } else {
            callback.onSuccess();
        }
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void callProfileApi(ProfileCallback callback) {
        if (accessToken == null) {
            callback.onFailure("not signed in to Naver");
        } else {
            callback.onSuccess(profile);
        }
    }
}
