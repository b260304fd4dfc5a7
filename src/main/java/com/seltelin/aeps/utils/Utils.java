/*
 * Shared helpers: string and list checks, logging under one tag, an installed-app check, toasts
 * and alerts, one tracked progress dialog, price formatting and sound playback.
 */
package com.seltelin.aeps.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.seltelin.aeps.R;

import java.util.ArrayList;
import java.util.Locale;

public class Utils {
    private static final String TAG = "AEPS";
    /**
     * Only one progress dialog is tracked; a second getProgressDialog call replaces the reference,
     * and dismissProgressDialog then closes only the newer dialog.
     */
    private static ProgressDialog progressDialog;

    public static boolean isValidString(String s) {
        // Null and blank strings such as "  " are both invalid.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isValidArrayList(ArrayList<?> list) {
        return list != null && !list.isEmpty();
    }

    public static void logD(String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Any failure of the lookup, a missing package included, gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showSimpleAlert(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    public static void getProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // Not cancelable, so it stays until dismissProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The reference is cleared in every case, so a later call does nothing.
        progressDialog = null;
    }

    public static String getFormattedPrice(double price) {
        // Locale.US keeps a dot as the decimal mark and adds no grouping; 1234.5 gives "1234.50"
        // and 3.456 gives "3.46".
        return String.format(Locale.US, "%.2f", price);
    }

    public static void playAudioList(Context context, int audioId) {
        MediaPlayer player = MediaPlayer.create(context, audioId);
        // create gives null when the sound cannot be prepared, and then nothing plays; a started
        // player releases itself on completion.
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
