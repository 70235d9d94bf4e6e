/*
 * Runs Naver login and, only on success, reads the access token and fetches the user's profile. It
 * reports loginSuccess with both, or loginFail with the SDK's message from whichever step failed.
 * getInstance builds a fresh helper bound to the given context on each call.
 */
package com.welvodor.happyrail.utils.sns.naver;

import android.content.Context;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.data.NidProfile;

/**
 * Signs in with Naver, then reads the signed-in user's profile, and reports either to the callback.
 */
public class NaverSdkUtil {
    private Context context;

    private NaverSdkUtil(Context context) {
        this.context = context;
    }

    public static NaverSdkUtil getInstance(Context context) {
        return new NaverSdkUtil(context);
    }

    public void naverLogin(NaverSnsLoginCallback callback) {
        NaverIdLoginSDK.authenticate(context, new NaverIdLoginSDK.LoginCallback() {
            @Override
            public void onSuccess() {
                // Read before the profile call, so the callback gets the token issued by this
                // login together with its profile.
                final String token = NaverIdLoginSDK.getAccessToken();
                NaverIdLoginSDK.callProfileApi(new NaverIdLoginSDK.ProfileCallback() {
                    @Override
                    public void onSuccess(NidProfile profile) {
                        callback.loginSuccess(token, profile);
                    }

                    @Override
                    public void onFailure(String message) {
                        callback.loginFail(message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                callback.loginFail(message);
            }
        });
    }
}
