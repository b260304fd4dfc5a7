/*
 * On open, the screen checks the option matching the saved iris scanner code. The button saves the
 * checked option's code. For the second option it then checks whether the app in
 * BIOMATIQUES_PACKAGE is installed, and if it is not, opens that app's store page instead of going
 * on. Every press with an option checked ends by finishing the screen, whichever path it takes.
 */
package com.seltelin.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.seltelin.aeps.datacache.DataSource;
import com.seltelin.aeps.utils.Utils;

/**
 * Lets the user pick an iris scanner and saves its code under "IRIS_SCANNER": "101" for the
 * Samsung iris tab, "102" for Biomatiques, whose RD service app is offered from the store when
 * it is missing. With NEXT it goes on to the iris capture.
 */
public class IrisScannerScreen extends Activity {
    private static final String BIOMATIQUES_PACKAGE = "com.biomatiques.rdservice.iris";
    private Context context;
    private DataSource dataSource;
    private RadioGroup radioGroup;
    /**
     * Set from the NEXT extra; true when opened from HomeScreen before any iris scanner was saved.
     */
    private boolean next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iris_scanner_screen);
        context = this;
        dataSource = new DataSource(context);
        radioGroup = findViewById(R.id.rg_iris_scanner);
        Button nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(listener);
        // The button reads done whatever NEXT is.
        nextBtn.setText(getString(R.string.done));
        String s = dataSource.shardPreferences.getValue("IRIS_SCANNER");
        // An unknown or missing code leaves no option checked, so the user must pick one.
        if ("101".equals(s))
            radioGroup.check(R.id.rb_samsung_iris);
        else if ("102".equals(s))
            radioGroup.check(R.id.rb_biomatiques);
        next = getIntent().getBooleanExtra("NEXT", false);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = radioGroup.getCheckedRadioButtonId();
            // Without a checked option nothing is saved and the screen stays open.
            if (id == View.NO_ID) {
                Utils.showToast(context, getString(R.string.sel_scanner));
                return;
            }
            boolean installed = true;
            if (id == R.id.rb_samsung_iris) {
                dataSource.shardPreferences.set("IRIS_SCANNER", "101");
            } else {
                // The code is saved before the install check, so 102 stays saved even when the app
                // is missing.
                dataSource.shardPreferences.set("IRIS_SCANNER", "102");
                installed = Utils.appInstalledOrNot(context, BIOMATIQUES_PACKAGE);
            }
            if (!installed) {
                // A market: URI opens the store page for that package.
                Intent intentU = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BIOMATIQUES_PACKAGE));
                intentU.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentU);
            } else if (next) {
                Intent intent = new Intent(context, FingerPrintScreen.class);
                // IS_IRIS true tells the capture screen to use the iris scanner.
                intent.putExtra("IS_IRIS", true);
                startActivity(intent);
            } else
                Utils.showToast(context, getString(R.string.scanner_changed));
            finish();
        }
    };
}
