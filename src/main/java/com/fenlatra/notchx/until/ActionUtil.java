/*
 * Holds two static helpers: one reports whether the app may draw over other apps, and the other
 * builds the ordered list of notch style drawables.
 */
package com.fenlatra.notchx.until;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.fenlatra.notchx.R;

import java.util.ArrayList;

public class ActionUtil {
    public static boolean canDrawOverlays(Context context) {
        // Before Android 6.0 (API 23) the overlay permission is granted at install time, so there
        // is no runtime check and the method returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Returns a new list on every call with fifteen drawable resource IDs. Index 0 holds style 01
     * and index 14 holds style 15. The explicit indices follow append order, so each add lands at
     * the end.
     */
    public static ArrayList<Integer> createDataDefault() {
        ArrayList<Integer> listStyle = new ArrayList<>();
        listStyle.add(0, R.drawable.z_notch_style_01);
        listStyle.add(1, R.drawable.z_notch_style_02);
        listStyle.add(2, R.drawable.z_notch_style_03);
        listStyle.add(3, R.drawable.z_notch_style_04);
        listStyle.add(4, R.drawable.z_notch_style_05);
        listStyle.add(5, R.drawable.z_notch_style_06);
        listStyle.add(6, R.drawable.z_notch_style_07);
        listStyle.add(7, R.drawable.z_notch_style_08);
        listStyle.add(8, R.drawable.z_notch_style_09);
        listStyle.add(9, R.drawable.z_notch_style_10);
        listStyle.add(10, R.drawable.z_notch_style_11);
        listStyle.add(11, R.drawable.z_notch_style_12);
        listStyle.add(12, R.drawable.z_notch_style_13);
        listStyle.add(13, R.drawable.z_notch_style_14);
        listStyle.add(14, R.drawable.z_notch_style_15);
        return listStyle;
    }
}
