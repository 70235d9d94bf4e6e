package com.welvodor.happyrail;

/**
 * Told by CustomWebViewClient when a page starts and finishes loading.
 */
public interface LoadingInterface {
    void loadingStart(String url);

    void loadingFinish();
}
