/*
 * Receives the result of KakaoSdkUtil.kakaoLogin: user id, token and account, or an error message.
 */
package com.welvodor.happyrail.utils.sns.kakao;

import com.kakao.sdk.user.model.Account;

public interface KakaoSnsLoginCallback {
    void loginSuccess(String id, String token, Account account);

    void loginFail(String message);
}
