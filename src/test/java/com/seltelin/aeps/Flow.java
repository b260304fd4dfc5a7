/*
 * Base class for the app's Robolectric tests. Before each test it starts a fresh FingPayServer on
 * a free port, points the "fingpay.url" system property at it, and makes AsyncTasks run inline. It
 * also resets the static RD service state, the HTTP timeout and the Globals responses, so nothing
 * carries over from the previous test. The static helpers chain into one user path: fill() sets up
 * HomeScreen, home() presses Proceed, the capture screen is started from the intent HomeScreen
 * recorded, and rdReply() answers each of its RD service requests. transact() runs that whole path
 * and returns what the capture screen started next.
 */
package com.seltelin.aeps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.seltelin.aeps.datacache.DataSource;
import com.seltelin.aeps.utils.Globals;
import com.seltelin.aeps.utils.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import stubs.FingPayServer;
import stubs.RdService;

/** Runs the app as the merchant does, with the FingPay and RD service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class Flow {
    /**
     * The Aadhaar number has 12 digits, which FingPayServer requires (any other length gets
     * 10003). Accounts are keyed by Aadhaar and IIN, so every transact() in one test debits and
     * credits the same account.
     */
    static final String AADHAAR = "123456789012", IIN = "607094";
    FingPayServer server;

    @Before
    public void startServer() throws Exception {
        // 3600 seconds keeps the session alive for the whole test; TransactionTest passes -1 to
        // get a session that has already expired.
        server = new FingPayServer(0, 3600);
        System.setProperty("fingpay.url", server.url());
        // Each AsyncTask runs on the calling thread, so the server request has finished and its
        // answer is handled before the helper returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RdService.state = RdService.State.READY;
        // This value is static, and TransactionTest lowers it to 300 ms, so it must be restored
        // here.
        HttpRequest.timeout = 60000;
        // These responses are static and outlive the activities, so leftovers from an earlier test
        // could pass this test's assertions.
        Globals.transactionResponseAeps = null;
        Globals.balanceEnquiryResponse = null;
        Globals.merchantMasterData = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void save(String key, String value) {
        new DataSource(RuntimeEnvironment.getApplication()).shardPreferences.set(key, value);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through creation to resumed and visible, so its views can be
        // found and clicked straight away.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** HomeScreen with the type picked and the fields (view id, text pairs) filled. */
    static HomeScreen fill(int type, Object... fields) {
        HomeScreen home = start(HomeScreen.class, null);
        ((Spinner) home.findViewById(R.id.sp_type)).setSelection(type - 1);
        // The fields must alternate an Integer view id and a String text; an odd count throws when
        // fields[i + 1] is read.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) home.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        return home;
    }

    /** The same, after Proceed. */
    static HomeScreen home(int type, Object... fields) {
        HomeScreen home = fill(type, fields);
        home.findViewById(R.id.btn_proceed).performClick();
        return home;
    }

    /** Hands the RD service stand-in's reply to the screen's pending request; returns the request. */
    static Intent rdReply(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The result is built from the request intent itself, so each request gets an answer
        // matching what it asked for.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, RdService.answer(request.intent));
        // Runs whatever the screen posted in reply, so its next request or started activity is in
        // place before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return request.intent;
    }

    /** A fingerprint transaction from HomeScreen to the result screen's intent, or null where none starts. */
    static Intent transact(int type, String amount, Object... beneficiary) {
        // With a scanner saved, HomeScreen goes straight to FingerPrintScreen; without one it
        // opens ScannerScreen first (see StartTest).
        save("SCANNER", "4");
        Object[] fields = {R.id.et_aadhaar, AADHAAR, R.id.et_iin, IIN, R.id.et_mobile, "9876543210", R.id.et_amount, amount};
        // The beneficiary pairs are appended to the common fields. For example, type 5 with two
        // pairs gives 8 + 4 = 12 entries for fill().
        Object[] all = Arrays.copyOf(fields, fields.length + beneficiary.length);
        System.arraycopy(beneficiary, 0, all, fields.length, beneficiary.length);
        // Robolectric only records the activities an app starts, so the capture screen is built by
        // hand from the intent HomeScreen started.
        FingerPrintScreen capture = start(FingerPrintScreen.class, shadowOf(home(type, all)).getNextStartedActivity());
        // The capture screen makes two RD service requests in turn, and both must be answered. A
        // missing second request makes rdReply fail on a null request.
        rdReply(capture);
        rdReply(capture);
        Intent next = shadowOf(capture).getNextStartedActivity();
        // An intent with no component is not an app screen; when the server is down,
        // TransactionTest expects null here.
        return next.getComponent() == null ? null : next;
    }
}
