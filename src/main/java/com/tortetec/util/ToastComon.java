/*
 * Keeps the toast it last showed and cancels it before showing the next one; createToastConfig
 * returns a new instance on each call, so the replacing works only through one shared instance.
 */
package com.tortetec.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one still showing.
 */
public class ToastComon {
    private Toast toast;

    public static ToastComon createToastConfig() {
        return new ToastComon();
    }

    public void ToastShow(Context context, int duration, int text) {
        ToastShow(context, duration, context.getString(text));
    }

    public void ToastShow(Context context, int duration, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
