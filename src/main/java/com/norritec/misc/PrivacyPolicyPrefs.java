/*
 * Keeps a one-way flag in the shared "pref" file. shouldShowPrivacyPolicy stays true until
 * dismissPrivacyPolicy writes false with commit(), and neither method sets it back to true.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.SharedPreferences;

import static android.content.Context.MODE_PRIVATE;

public class PrivacyPolicyPrefs {

    public static boolean shouldShowPrivacyPolicy(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getBoolean("show_privacy_policy", true);
    }

    public static void dismissPrivacyPolicy(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", MODE_PRIVATE);
        pref.edit().putBoolean("show_privacy_policy", false).commit();
    }
}
