/*
 * Tests the iris path of Aadhaar Pay. With the iris box checked, HomeScreen passes IS_IRIS to the
 * capture screen. Depending on the saved IRIS_SCANNER value and the installed packages, the
 * capture screen then asks the RD service for an iris capture, or opens IrisScannerScreen, or asks
 * Activation first and closes once that is refused.
 */
package com.seltelin.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.seltelin.aeps.utils.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class IrisTest extends Flow {

    private static FingerPrintScreen irisPay() {
        // Type 1 is Aadhaar Pay, which reaches the server with code M.
        HomeScreen home = fill(1, R.id.et_aadhaar, AADHAAR, R.id.et_iin, IIN, R.id.et_mobile, "9876543210", R.id.et_amount, "100");
        ((CheckBox) home.findViewById(R.id.cb_iris)).setChecked(true);
        home.findViewById(R.id.btn_proceed).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("IS_IRIS", false));
        return start(FingerPrintScreen.class, next);
    }

    @Test
    public void aadhaarPayByBiomatiquesIris() {
        // Deposits 500 into a fresh account so the 100 payment goes through, leaving 500 - 100 =
        // 400, as asserted below.
        transact(3, "500");
        save("IRIS_SCANNER", "102");
        PackageInfo biomatiques = new PackageInfo();
        biomatiques.packageName = "com.biomatiques.rdservice.iris";
        // Registering the package with the shadow PackageManager makes the app see the RD service
        // app as installed. The next test leaves it out and gets the choice screen instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(biomatiques);
        FingerPrintScreen screen = irisPay();
        // Only one reply is needed for iris, unlike the two that transact() gives for a
        // fingerprint.
        assertEquals("in.gov.uidai.rdservice.iris.CAPTURE", rdReply(screen).getAction());
        assertEquals(SuccessScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("M", Globals.transactionResponseAeps.getData().getTransactionType());
        assertEquals(400, Globals.transactionResponseAeps.getData().getBalanceAmount(), 0.001);
    }

    @Test
    public void withoutTheBiomatiquesAppTheIrisChoiceOpens() {
        save("IRIS_SCANNER", "102");
        FingerPrintScreen screen = irisPay();
        assertEquals(IrisScannerScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The capture screen closes itself once it has opened the choice screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void samsungIrisTabWithoutTheLicenceCloses() {
        save("IRIS_SCANNER", "101");
        FingerPrintScreen screen = irisPay();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Activation.class.getName(), request.intent.getComponent().getClassName());
        // Activation is built by hand from the recorded request. In this setup it refuses at once:
        // it finishes with RESULT_CANCELED and a toast that starts with licence_refused.
        Activation activation = start(Activation.class, request.intent);
        assertTrue(activation.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activation).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activation.getString(R.string.licence_refused)));
        // Passing the cancel back to the capture screen is what makes it finish.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
