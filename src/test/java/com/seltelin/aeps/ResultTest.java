/*
 * Tests SuccessScreen, which shows the outcome of a transaction: success or refusal taken from the
 * server's response, or an error passed in Constants.ERROR_MSG. It also covers the screen's sound,
 * its retry and back buttons, and the PDF receipt it writes and opens. Most screens are started
 * from the intent that transact() returns, so each check rests on a real request to this test's
 * FingPayServer, whose balances carry over between calls.
 */
package com.seltelin.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.seltelin.aeps.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class ResultTest extends Flow {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void resultShowsTheOutcomeAndPlaysAfterDoNotDisturbAccess() {
        AtomicInteger played = new AtomicInteger();
        // Each MediaPlayer the app creates increments the counter, so played shows whether a sound
        // was started, not whether it finished.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.incrementAndGet());
        // A 1000 deposit is the server's first request, so its RRN counter goes from 0 to 1 and
        // formats as 000000000001.
        SuccessScreen screen = start(SuccessScreen.class, transact(3, "1000"));
        assertEquals("Transaction successful", text(screen, R.id.tv_status_msg));
        assertEquals("000000000001", text(screen, R.id.tv_trans_id));
        assertEquals(R.drawable.right_icon, shadowOf(((ImageView) screen.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_retry).getVisibility());

        // The sound waits for Do Not Disturb access.
        ShadowActivity.IntentForResult dnd = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, dnd.intent.getAction());
        assertEquals(0, played.get());
        shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // The settings screen sets no result, so it comes back cancelled.
        shadowOf(screen).receiveResult(dnd.intent, Activity.RESULT_CANCELED, null);
        // The sound plays once access is granted, even though the result is cancelled, so the
        // screen checks access itself rather than the result code.
        assertEquals(1, played.get());

        screen = start(SuccessScreen.class, transact(4, ""));
        // After the 1000 deposit, a balance enquiry (type 4, no amount) shows the balance in the
        // transaction id field.
        assertEquals("Balance Amount : 1000.00", text(screen, R.id.tv_trans_id));

        // Withdrawing 5000 from 1000 gets status 10007, "Insufficient funds". A refusal shows the
        // retry button, and clicking it closes the screen.
        screen = start(SuccessScreen.class, transact(2, "5000"));
        assertEquals("Insufficient funds", text(screen, R.id.tv_status_msg));
        screen.findViewById(R.id.btn_retry).performClick();
        assertTrue(screen.isFinishing());

        // An intent carrying only an error message, with no server response behind it, shows the
        // message and hides the print button.
        screen = start(SuccessScreen.class, new Intent(RuntimeEnvironment.getApplication(), SuccessScreen.class).putExtra(Constants.ERROR_MSG, "Timed out"));
        assertEquals("Timed out", text(screen, R.id.tv_status_msg));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_print_receipt).getVisibility());
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        // Back always starts HomeScreen with CLEAR_TASK, so the transaction screens cannot be
        // returned to.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void printWritesTheReceiptAndOpensIt() throws Exception {
        // The merchant JSON saved in preferences supplies the receipt's name and address rows.
        save("MERCHANT_DATA", "{\"merchantName\":\"Ravi Stores\",\"merchantAddress1\":\"12 Market Road\"}");
        transact(3, "1000");
        // A 1000 deposit and then a 300 withdrawal leave 700, with RRN 000000000002 and terminal
        // STANDIN01. All of these are checked in the PDF text below.
        SuccessScreen screen = start(SuccessScreen.class, transact(2, "300"));
        screen.findViewById(R.id.btn_print_receipt).performClick();
        File receipt = new File(Environment.getExternalStorageDirectory(), "Seltelin/receipt.pdf");
        // Reads the text of page 1 back with iText, so the check covers what was actually written
        // to the file.
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(receipt.getPath()), 1);
        for (String row : new String[]{"Ravi Stores", "12 Market Road", "STANDIN01", "300.0", "000000000002", "700.0", "Cash Withdrawal", "SUCCESS"})
            assertTrue(row + " in " + pdf, pdf.contains(row));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The receipt is shared through a content URI under the app's provider authority, not as a
        // file path.
        assertEquals("content://com.seltelin.aeps.provider/external/Seltelin/receipt.pdf", view.getDataString());

        // A receipt that can't be written is not opened, and the merchant is told.
        File folder = receipt.getParentFile();
        // Deleting the receipt and its folder, then creating a plain file with the folder's name,
        // makes the next write fail with FileNotFoundException. The && chain fails the test if any
        // of these steps fails.
        assertTrue(receipt.delete() && folder.delete() && folder.createNewFile());
        // Clears the viewer intent from the first print, so the null check below sees only what
        // the second click started.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.btn_print_receipt).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
    }
}
