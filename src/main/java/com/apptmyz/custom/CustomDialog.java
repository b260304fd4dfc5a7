package com.apptmyz.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.seltelin.aeps.HomeScreen;
import com.seltelin.aeps.R;

/**
 * An alert with one button. With isFinish it closes the screen beneath it; with isLogout the
 * button logs the merchant out and restarts the app at HomeScreen.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(final Activity activity, String message, final boolean isFinish, final boolean isLogout) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(isLogout ? R.string.logout : R.string.ok), (dialog, which) -> {
            if (isLogout)
                activity.startActivity(Intent.makeRestartActivityTask(new ComponentName(activity, HomeScreen.class)));
            if (isFinish || isLogout)
                activity.finish();
        });
    }
}
