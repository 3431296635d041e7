/*
 * Keeps the loaded calendar in the static current field and persists it as Gson JSON under one key
 * in a private SharedPreferences file named after the package plus "_acal"; a null Acal writes
 * null.
 */
package com.dorlania.mobile3.academic.acal.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlania.mobile3.academic.acal.info.Acal;
import com.dorlania.mobile3.util.GsonProvider;

public final class AcalStore {

    public static Acal current;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_acal", Context.MODE_PRIVATE);
    }

    public static void saveAcal(Acal acal, Context context) {
        getPreferences(context).edit().putString("pref_key_acal", acal == null ? null : GsonProvider.getGson().toJson(acal)).apply();
    }
}
