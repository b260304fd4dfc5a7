package com.seltelin.aeps;

import android.app.Activity;
import android.os.Bundle;

import com.seltelin.aeps.utils.Utils;

import stubs.SamsungLicenceService;

/**
 * Asks the Samsung licence service to activate the iris licence, tells the merchant the answer
 * and returns to FingerPrintScreen, which checks the licence permission again.
 */
public class Activation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String refusal = SamsungLicenceService.activate(this);
        if (refusal != null) {
            Utils.showLongToast(this, getString(R.string.licence_refused) + ": " + refusal);
            setResult(RESULT_CANCELED);
        } else
            setResult(RESULT_OK);
        finish();
    }
}
