/*
 * Wraps the private SharedPreferences file named by dataName with int and boolean setters that
 * write synchronously and getters that return fixed defaults for missing keys. Instances built
 * from any context share the same file.
 */
package com.fenlatra.notchx.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceDatabase {
    private String dataName = "NotchStyle";
    private SharedPreferences mSPreferences;
    private Context mContext;

    public SharePreferenceDatabase(Context context) {
        mContext = context;
        mSPreferences = mContext.getSharedPreferences(dataName, Context.MODE_PRIVATE);
    }

    public void addIntItem(String key,int value) {
        SharedPreferences.Editor editor = mSPreferences.edit();
        editor.putInt(key, value);
        // commit writes before returning, so the next read sees the new value at once.
        editor.commit();
    }

    public void addBoolItem(String key,boolean value) {
        SharedPreferences.Editor editor = mSPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getIntItem(String key) {
        // A missing key reads as -1, which callers treat as unset.
        return mSPreferences.getInt(key, -1);
    }

    public Boolean getBoolItem(String key) {
        // A missing key reads as false.
        return mSPreferences.getBoolean(key, false);
    }
}
