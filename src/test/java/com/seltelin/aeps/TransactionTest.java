/*
 * Runs each of the seven transaction types through the capture screen against one FingPayServer
 * and checks the response that lands in Globals. It then covers the failure paths: a refusal by
 * the server, no server at all, an expired session, and a server that never answers. Within a test
 * the balances carry over from one call to the next, because the server keeps its accounts for as
 * long as it runs.
 */
package com.seltelin.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.seltelin.aeps.utils.Constants;
import com.seltelin.aeps.utils.Globals;
import com.seltelin.aeps.utils.HttpRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import stubs.FingPayServer;

public class TransactionTest extends Flow {

    /**
     * Checks that the result screen was started, the status is 10000, and the server code and the
     * customer's balance match.
     */
    private static void assertAnswer(Intent result, String code, double balance) {
        assertEquals(SuccessScreen.class.getName(), result.getComponent().getClassName());
        assertEquals(10000, Globals.transactionResponseAeps.getStatusCode());
        assertEquals(code, Globals.transactionResponseAeps.getData().getTransactionType());
        assertEquals(balance, Globals.transactionResponseAeps.getData().getBalanceAmount(), 0.001);
    }

    @Test
    public void theSevenTransactionsMoveAndReportMoney() {
        // Starting from 0, the balance steps as follows: deposit +1000 = 1000, withdrawal -200 =
        // 800, enquiry 800, payment -100 = 700, transfer to Aadhaar -50 = 650, transfer to account
        // -25 = 625, and the mini statement moves nothing, so 625.
        assertAnswer(transact(3, "1000"), "CD", 1000);
        assertAnswer(transact(2, "200"), "CW", 800);
        // The balance enquiry's answer goes to Globals.balanceEnquiryResponse, not
        // transactionResponseAeps, and its result intent carries TYPE 4.
        assertEquals(4, transact(4, "").getIntExtra("TYPE", 0));
        assertEquals(800, Globals.balanceEnquiryResponse.getData().getBalanceAmount(), 0.001);
        assertAnswer(transact(1, "100"), "M", 700);
        // The beneficiary's account is credited, but the balance reported is the customer's own.
        assertAnswer(transact(5, "50", R.id.et_ben_aadhaar, "210987654321", R.id.et_ben_iin, "508534"), "FAA", 650);
        assertAnswer(transact(6, "25", R.id.et_account, "001122", R.id.et_ifsc, "SBIN0001"), "FAC", 625);
        assertAnswer(transact(7, ""), "MS", 625);
    }

    @Test
    public void refusalsErrorsAndAnExpiredSession() throws Exception {
        // A fresh account holds 0, which is less than 500, so the server refuses the withdrawal
        // with 10007.
        transact(2, "500");
        assertEquals(10007, Globals.transactionResponseAeps.getStatusCode());
        assertEquals("Insufficient funds", Globals.transactionResponseAeps.getMessage());

        // No server: the error dialog, and the capture screen stays.
        server.stop();
        // With no server the capture screen shows the error dialog and starts no result screen, so
        // transact() gives null.
        assertNull(transact(3, "10"));
        assertEquals("No response from the server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // -1 second puts the session's end before now, so every request gets 10006.
        server = new FingPayServer(0, -1);
        System.setProperty("fingpay.url", server.url());
        transact(3, "10");
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session expired, please log in again", shadowOf(logout).getMessage().toString());
        logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen is started through the application, not an activity, so it is read from
        // the application's shadow.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aTimeoutReachesTheResultScreenWithItsMessage() throws Exception {
        // The socket accepts connections but nobody ever replies. With the timeout at 300 ms the
        // request fails quickly, and try-with-resources closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("fingpay.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            HttpRequest.timeout = 300;
            Intent result = transact(2, "10");
            // Unlike the no-server case, a timeout still reaches SuccessScreen, carrying its
            // message as ERROR_MSG.
            assertEquals(SuccessScreen.class.getName(), result.getComponent().getClassName());
            assertEquals("Connection timed out, please check the transaction status", result.getStringExtra(Constants.ERROR_MSG));
        }
    }
}
