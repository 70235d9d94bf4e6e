package com.welvodor.happyrail;

/**
 * What the page's window.android calls ask of the app; WebJavascriptInterface hands each on here.
 */
public interface NativeCallback {
    void setLoginInfo(String info);

    void getLoginInfo();

    void getLocationInfo();

    void getLocTerm();

    void getLocTermConfig();

    void setLocTerm(String flag, String needAlert);

    void getVersion();

    void nativeLogin(String type);

    void setPushConfig(String type, String flag);

    void getFcmToken();

    void getMessageBox();

    void getDebugMode();

    void shareLink(String urlKey);

    void openLink(String url);

    void getBase64FromBlobData(String base64Data, String fileName, String format);

    void showMessage(String message);

    void goBack();
}
