/*
 * Lets the user pick a fingerprint scanner from a radio group, saves the choice as a digit from
 * "1" to "9" under the SCANNER preference, and checks the matching button again on the next visit.
 * The launch extras SCANNER_CHANGE and NEXT choose which of three follow-up paths runs once a
 * choice is saved. TYPE is only carried forward to FingerPrintScreen. Every option except the
 * first is paired with a service package name, and the app store page for that package is opened
 * when it is not installed. The activity finishes after any accepted choice.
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

public class ScannerScreen extends Activity {
    private Context context;
    private DataSource dataSource;
    private RadioGroup radioGroup;
    private Button nextBtn;
    /**
     * Both flags stay false unless the launch intent sets them, so the plain "open store if
     * missing" path is the default.
     */
    private boolean isScannerChange, next;
    /**
     * Defaults to 1 when the intent has no TYPE extra. It is never read here except to forward it.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_screen);
        context = this;
        dataSource = new DataSource(context);
        radioGroup = findViewById(R.id.rg_scanner);
        nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(listener);
        // The digits match the ones written in the click handler one-to-one. A saved "3" re-checks
        // the same button that stored "3". An empty value or one outside "1".."9" leaves no button
        // checked, so the user must pick again.
        String s = dataSource.shardPreferences.getValue("SCANNER");
        if (Utils.isValidString(s)) {
            if (s.equalsIgnoreCase("1")) {
                radioGroup.check(R.id.rb_three_m);
            } else if (s.equalsIgnoreCase("2")) {
                radioGroup.check(R.id.rb_secugen);
            } else if (s.equalsIgnoreCase("3")) {
                radioGroup.check(R.id.rb_precision);
            } else if (s.equalsIgnoreCase("4")) {
                radioGroup.check(R.id.rb_mantra);
            } else if (s.equalsIgnoreCase("5")) {
                radioGroup.check(R.id.rb_morpho);
            } else if (s.equalsIgnoreCase("6")) {
                radioGroup.check(R.id.rb_startek);
            } else if (s.equalsIgnoreCase("7")) {
                radioGroup.check(R.id.rb_evolute);
            } else if (s.equalsIgnoreCase("8")) {
                radioGroup.check(R.id.rb_tatvik);
            } else if (s.equalsIgnoreCase("9")) {
                radioGroup.check(R.id.rb_next);
            }
        }
        // Missing extras fall back to false, false and 1. The preference read above does not
        // depend on them, so the two blocks can be reordered.
        Intent intent = getIntent();
        if (intent != null) {
            isScannerChange = intent.getBooleanExtra("SCANNER_CHANGE", false);
            next = intent.getBooleanExtra("NEXT", false);
            type = intent.getIntExtra("TYPE", 1);
        }
        // The label is always Done, whichever path the extras select.
        nextBtn.setText(getString(R.string.done));
    }

    /**
     * Only btn_next is handled. A click from any other view falls through the switch and does
     * nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    String appPackageName = null;
                    int id = radioGroup.getCheckedRadioButtonId();
                    // RadioGroup returns View.NO_ID when no button is checked.
                    if (id == 0 || id == View.NO_ID) {
                        Utils.showToast(context, getString(R.string.sel_scanner));

                    } else {
                        // The preference is written before any navigation, so the choice is kept
                        // even when the store page opens instead of the next screen. The first
                        // option stores "1" but sets no package name, leaving appPackageName null.
                        if (id == R.id.rb_three_m) {
                            dataSource.shardPreferences.set("SCANNER", "1");
                        } else if (id == R.id.rb_secugen) {
                            dataSource.shardPreferences.set("SCANNER", "2");
                            appPackageName = "com.secugen.rdservice";
                        } else if (id == R.id.rb_precision) {
                            dataSource.shardPreferences.set("SCANNER", "3");
                            appPackageName = "com.precision.pb510.rdservice";
                        } else if (id == R.id.rb_mantra) {
                            dataSource.shardPreferences.set("SCANNER", "4");
                            appPackageName = "com.mantra.rdservice";
                        } else if (id == R.id.rb_morpho) {
                            dataSource.shardPreferences.set("SCANNER", "5");
                            appPackageName = "com.scl.rdservice";
                        } else if (id == R.id.rb_startek) {
                            dataSource.shardPreferences.set("SCANNER", "6");
                            appPackageName = "com.acpl.registersdk";
                        } else if (id == R.id.rb_evolute) {
                            dataSource.shardPreferences.set("SCANNER", "7");
                            appPackageName = "com.evolute.rdservice";
                        } else if (id == R.id.rb_tatvik) {
                            dataSource.shardPreferences.set("SCANNER", "8");
                            appPackageName = "com.tatvik.bio.tmf20";
                        } else if (id == R.id.rb_next) {
                            dataSource.shardPreferences.set("SCANNER", "9");
                            appPackageName = "com.nextbiometrics.rdservice";
                        }
                        // There are three exclusive paths. A scanner change shows a toast and then
                        // opens the store page if the package is missing. NEXT opens the store
                        // page if the package is missing, and otherwise starts FingerPrintScreen.
                        // With neither flag set, only the store check runs.
                        if (isScannerChange) {
                            Utils.showToast(context, getString(R.string.scanner_changed));
                            if (!Utils.appInstalledOrNot(context, appPackageName)) {
                                Intent intentU = new Intent(Intent.ACTION_VIEW);
                                intentU.setData(Uri
                                        .parse("market://details?id=" + appPackageName));
                                // The store app is launched in its own task, separate from this
                                // activity's back stack.
                                intentU.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentU);
                            }

                        } else if (next) {
                            if (!Utils.appInstalledOrNot(context, appPackageName)) {
                                Intent intentU = new Intent(Intent.ACTION_VIEW);
                                intentU.setData(Uri
                                        .parse("market://details?id=" + appPackageName));
                                intentU.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentU);
                            } else {
                                // TYPE is forwarded unchanged. A launch with TYPE 4 starts
                                // FingerPrintScreen with TYPE 4. This screen is only reached when
                                // the scanner's package is installed.
                                Intent intent = new Intent(context, FingerPrintScreen.class);
                                intent.putExtra("TYPE", type);
                                startActivity(intent);
                            }
                        } else {
                            if (!Utils.appInstalledOrNot(context, appPackageName)) {
                                Intent intentU = new Intent(Intent.ACTION_VIEW);
                                intentU.setData(Uri
                                        .parse("market://details?id=" + appPackageName));
                                intentU.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentU);
                            }
                        }
                        // Runs on every path once a button is checked, so pressing back from the
                        // store or FingerPrintScreen does not return here. With no selection, the
                        // toast shows and the activity stays open.
                        finish();
                    }
                    break;

            }
        }
    };
}
