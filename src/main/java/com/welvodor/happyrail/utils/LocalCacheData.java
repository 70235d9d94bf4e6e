/*
 * Wraps one private SharedPreferences file, named by APP_NAME, for typed key-value reads and
 * writes. Instance methods open that file from the stored Context on every call. The static
 * getters and setters work on whatever SharedPreferences or Editor the caller passes in. Reads
 * without a default return 0, 0f, false or the empty string for a missing key. Each write calls
 * commit(), so the value is written synchronously before the method returns.
 */
package com.welvodor.happyrail.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LocalCacheData {
    /**
     * Name of the preferences file that every instance method opens; changing it leaves earlier
     * stored values behind in the old file.
     */
    public static final String APP_NAME = "korailtrail";// local config name
    static final String TAG = "LocalCacheData";
    private Context context;

    public LocalCacheData(Context context) {
        this.context = context;
    }


    public static long getLongValue(SharedPreferences pref, String key){
        return pref.getLong(key, 0);
    }

    public static float getFloatValue(SharedPreferences pref, String key){
        return pref.getFloat(key, 0);
    }

    public static int getIntValue(SharedPreferences pref, String key){
        return pref.getInt(key, 0);
    }

    public static String getStringValue(SharedPreferences pref, String key){
        return pref.getString(key, "");
    }
    public static String getStringValue(SharedPreferences pref, String key, String defaultValue){
        return pref.getString(key, defaultValue);
    }

    /**
     * The static setters commit the editor they are given, so any other changes already pending on
     * that same editor are written too.
     */
    public static void setLongValue(SharedPreferences.Editor editor, String key, long value){
        editor.putLong(key, value).commit();
    }

    public static void setIntValue(SharedPreferences.Editor editor, String key, int value){
        editor.putInt(key, value).commit();
    }

    public void setStringValue(String key, String value){
        setStringValue(context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).edit(), key, value);
    }
    private void setStringValue(SharedPreferences.Editor editor, String key, String value){
        editor.putString(key, value).commit();
    }

    public void setFloatValue(String key, float value){
        setFloatValue(context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).edit(), key, value);
    }
    private void setFloatValue(SharedPreferences.Editor editor, String key, float value){
        editor.putFloat(key, value).commit();
    }

    /**
     * Returns 0 for a missing key, so a stored value of 0 and an unset key look the same to the
     * caller.
     */
    public float getFloatValue(String key){
        return context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).getFloat(key, 0);
    }


    public boolean getBooleanConfig(String key){
        return context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).getBoolean(key, false);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue){
        return context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void setBooleanConfig(String key, boolean value){
        context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).edit()
                .putBoolean(key, value)
                .commit();
    }

    public String getStringValue(String key){
        return getStringValue(context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE), key);
    }

    public String getStringValue(String key, String defaultValue){
        return getStringValue(context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE), key, defaultValue);
    }


    /**
     * Removes every key in the file, including PERMISSION_FIRST_FLAG, so PermissionUtil treats its
     * next check as a first run again.
     */
    public void clearCache(){
        context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).edit().clear().commit();
    }

    public void remove(String key) {
        context.getSharedPreferences(APP_NAME, Activity.MODE_PRIVATE).edit().remove(key).commit();
    }
}
