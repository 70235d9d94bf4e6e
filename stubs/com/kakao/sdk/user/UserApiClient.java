/*
 * Stand-in for Kakao's sign-in SDK, a sign-in service that is not rebuilt here. Nobody is signed
 * in until a test's own call to setUser names the user; sign-in then answers with a token made for
 * that sign-in, and me with that user.
 */
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.user.model.User;

import java.util.UUID;

public class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();

    private User user;
    private String token;

    public interface Callback<T> {
        void onResult(T result, Throwable error);
    }

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    public void setUser(User user) {
        this.user = user;
        this.token = null;
    }

    public void loginWithKakaoAccount(Context context, Callback<String> callback) {
        token = user == null ? null : UUID.randomUUID().toString();
        if (token == null) {
            callback.onResult(null, new IllegalStateException("no Kakao account is signed in"));
        } else {
            callback.onResult(token, null);
        }
    }

    public void me(Callback<User> callback) {
        if (token == null) {
            callback.onResult(null, new IllegalStateException("not signed in to Kakao"));
        } else {
            callback.onResult(user, null);
        }
    }
}
