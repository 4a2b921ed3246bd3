/*
 * Keeps the SDK's persistent per-install values in one private SharedPreferences file: a generated
 * user id and a flag telling whether the conversion was sent.
 */
package com.lanvanex.fello_play.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PrefStorage {
    private Context context;
    private final String prefName = "com_lanvanex_konect_sdk_push";

    public PrefStorage(Context context) {
        this.context = context;
    }

    public String getOrCreateUserId() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String key = "userId";
        // The id is made only once, as a random UUID, and committed synchronously, so later calls
        // and restarts return the same value.
        if (!pref.contains(key)) {
            String uid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, uid);
            edit.commit();
        }
        return pref.getString(key, null);
    }

    public void setConversionSent(boolean flag) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String key = "conversionSent";
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, flag);
        edit.commit();
    }

    public boolean isConversionSent() {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String key = "conversionSent";
        // Defaults to false when never written, so a fresh install counts as not sent.
        return pref.getBoolean(key, false);
    }
}
