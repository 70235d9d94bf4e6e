/*
 * Receives the result of NaverSdkUtil.naverLogin: access token and profile, or an error message.
 */
package com.welvodor.happyrail.utils.sns.naver;

import com.navercorp.nid.profile.data.NidProfile;

public interface NaverSnsLoginCallback {
    void loginSuccess(String token, NidProfile nidProfile);

    void loginFail(String message);
}
