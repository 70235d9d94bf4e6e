/*
 * Initialises Realm when the process starts, before any code opens the default Realm instance.
 */
package com.welvodor.happyrail;

import android.app.Application;

import io.realm.Realm;

public class HappyRailApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
