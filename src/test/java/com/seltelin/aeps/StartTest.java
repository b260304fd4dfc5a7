/*
 * Covers what happens before any capture. HomeScreen checks the filled fields and fills the
 * Globals request model for the chosen transaction type. The fingerprint and iris scanner choice
 * screens save the choice in preferences and preselect it next time. When the chosen RD service
 * app is not installed they open its store listing, and otherwise they go on to the capture
 * screen, carrying TYPE or IS_IRIS through. Each test starts with empty preferences and a fresh
 * package list.
 */
package com.seltelin.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.seltelin.aeps.datacache.DataSource;
import com.seltelin.aeps.utils.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends Flow {

    @Test
    public void eachTypeStartsTheCaptureWithItsFilledModel() {
        save("SCANNER", "4");
        Object[] models = new Object[8];
        for (int type = 1; type <= 7; type++) {
            // Every field is filled for every type, including the beneficiary and account fields
            // that only some types use. Each type must still reach the capture screen with its own
            // number as TYPE.
            Intent next = shadowOf(home(type, R.id.et_aadhaar, AADHAAR, R.id.et_iin, IIN, R.id.et_mobile, "9876543210",
                    R.id.et_amount, "250", R.id.et_ben_aadhaar, "210987654321", R.id.et_ben_iin, "508534",
                    R.id.et_account, "001122", R.id.et_ifsc, "SBIN0001")).getNextStartedActivity();
            assertEquals(FingerPrintScreen.class.getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("TYPE", 0));
        }
        // The request models are checked through their Gson JSON. The entered amount "250"
        // serializes as 250.0, so the model holds it as a floating-point number.
        String cw = new Gson().toJson(Globals.cashWithdrawalDataModel);
        assertTrue(cw, cw.contains("\"aadhaarNumber\":\"" + AADHAAR + "\"") && cw.contains("\"amount\":250.0"));
        assertTrue(new Gson().toJson(Globals.fundTransferAdhaarToAdhaarDataModel).contains("\"beneficiaryAadhaarNumber\":\"210987654321\""));
        assertTrue(new Gson().toJson(Globals.fundTransferAdhaarToAccountDataModel).contains("\"ifsc\":\"SBIN0001\""));
        // Gson leaves out null fields by default, so this shows the balance enquiry model carries
        // no amount value.
        assertTrue(!new Gson().toJson(Globals.balanceInquiryDataModel).contains("amount"));
    }

    @Test
    public void missingFieldsAreRefusedAndNoScannerLeadsToTheChoice() {
        // Type 2 without an amount is refused with the fill_all toast, and no screen starts.
        HomeScreen home = home(2, R.id.et_aadhaar, AADHAAR, R.id.et_iin, IIN, R.id.et_mobile, "9876543210");
        assertEquals(home.getString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Type 5 with an amount but without the beneficiary fields also starts nothing.
        home = home(5, R.id.et_aadhaar, AADHAAR, R.id.et_iin, IIN, R.id.et_mobile, "9876543210", R.id.et_amount, "10");
        assertNull(shadowOf(home).getNextStartedActivity());

        // Balance enquiry needs no amount; with no scanner saved the choice opens first.
        Intent next = shadowOf(home(4, R.id.et_aadhaar, AADHAAR, R.id.et_iin, IIN, R.id.et_mobile, "9876543210")).getNextStartedActivity();
        assertEquals(ScannerScreen.class.getName(), next.getComponent().getClassName());
        // NEXT asks the choice screen to go on to the capture screen after saving, so TYPE has to
        // be passed along.
        assertTrue(next.getBooleanExtra("NEXT", false));
        assertEquals(4, next.getIntExtra("TYPE", 0));
    }

    @Test
    public void scannerChoiceSavesPreselectsAndGoesOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerScreen.class).putExtra("NEXT", true).putExtra("TYPE", 3);
        ScannerScreen screen = start(ScannerScreen.class, intent);
        screen.findViewById(R.id.btn_next).performClick();
        // Clicking Next with nothing selected only shows the sel_scanner toast.
        assertEquals(screen.getString(R.string.sel_scanner), ShadowToast.getTextOfLatestToast());

        // 3M is saved under code "1", which preselects it next time.
        ((RadioGroup) screen.findViewById(R.id.rg_scanner)).check(R.id.rb_three_m);
        screen.findViewById(R.id.btn_next).performClick();
        screen = start(ScannerScreen.class, intent);
        assertEquals(R.id.rb_three_m, ((RadioGroup) screen.findViewById(R.id.rg_scanner)).getCheckedRadioButtonId());

        // The Mantra RD service app is missing: its store listing opens.
        ((RadioGroup) screen.findViewById(R.id.rg_scanner)).check(R.id.rb_mantra);
        screen.findViewById(R.id.btn_next).performClick();
        // The Mantra choice is saved even though its RD service app is missing, which is why the
        // next screen preselects it at the check after the install.
        assertEquals("market://details?id=com.mantra.rdservice", shadowOf(screen).getNextStartedActivity().getDataString());

        PackageInfo mantra = new PackageInfo();
        mantra.packageName = "com.mantra.rdservice";
        // Once the package is installed, Next goes on to the capture screen instead of the store
        // listing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mantra);
        screen = start(ScannerScreen.class, intent);
        assertEquals(R.id.rb_mantra, ((RadioGroup) screen.findViewById(R.id.rg_scanner)).getCheckedRadioButtonId());
        screen.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FingerPrintScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("TYPE", 0));
        // The choice screen closes after starting the capture screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void irisScannerChoiceSavesAndGoesOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IrisScannerScreen.class).putExtra("NEXT", true);
        IrisScannerScreen screen = start(IrisScannerScreen.class, intent);
        ((RadioGroup) screen.findViewById(R.id.rg_iris_scanner)).check(R.id.rb_biomatiques);
        screen.findViewById(R.id.btn_next).performClick();
        // As with Mantra, the missing Biomatiques app opens its store listing, yet the choice is
        // saved and preselected on the next start.
        assertEquals("market://details?id=com.biomatiques.rdservice.iris", shadowOf(screen).getNextStartedActivity().getDataString());

        screen = start(IrisScannerScreen.class, intent);
        assertEquals(R.id.rb_biomatiques, ((RadioGroup) screen.findViewById(R.id.rg_iris_scanner)).getCheckedRadioButtonId());
        ((RadioGroup) screen.findViewById(R.id.rg_iris_scanner)).check(R.id.rb_samsung_iris);
        // Choosing the Samsung iris tab goes on to the capture screen with IS_IRIS set and saves
        // "101", the value IrisTest saves by hand.
        screen.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FingerPrintScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_IRIS", false));
        assertEquals("101", new DataSource(screen).shardPreferences.getValue("IRIS_SCANNER"));
    }
}
