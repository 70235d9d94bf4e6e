/*
 * Runs a Kakao account login and, only if it succeeds, fetches the signed-in user. Either failure
 * reports loginFail with the SDK's error message; success reports loginSuccess with the user id as
 * text, the token and the Kakao account. getInstance builds a fresh helper on each call.
 */
package com.welvodor.happyrail.utils.sns.kakao;

import android.content.Context;

import com.kakao.sdk.user.UserApiClient;

/**
 * Signs in with Kakao, then reads the signed-in user, and reports either to the callback.
 */
public class KakaoSdkUtil {
    private Context context;

    private KakaoSdkUtil(Context context) {
        this.context = context;
    }

    public static KakaoSdkUtil getInstance(Context context) {
        return new KakaoSdkUtil(context);
    }

    public void kakaoLogin(KakaoSnsLoginCallback callback) {
        UserApiClient.getInstance().loginWithKakaoAccount(context, (token, error) -> {
            if (error != null) {
                callback.loginFail(error.getMessage());
                return;
            }
            UserApiClient.getInstance().me((user, meError) -> {
                if (meError != null) {
                    callback.loginFail(meError.getMessage());
                } else {
                    callback.loginSuccess(String.valueOf(user.getId()), token, user.getKakaoAccount());
                }
            });
        });
    }
}
