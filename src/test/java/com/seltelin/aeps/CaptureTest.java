/*
 * Robolectric tests of the capture screen and the XML helpers. The screen tests save scanner and
 * capture settings and start FingerPrintScreen with a type code. They then answer its RD service
 * requests in turn, INFO first and CAPTURE second, and check the options sent and the model
 * filled. The last test drives SplitXML and FormXML directly, feeding the built options into
 * RdService.answer to get a full PID reply.
 */
package com.seltelin.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltelin.aeps.data.CaptureResponse;
import com.seltelin.aeps.utils.FormXML;
import com.seltelin.aeps.utils.Globals;
import com.seltelin.aeps.utils.SplitXML;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.RdService;

public class CaptureTest extends Flow {

    /**
     * Starts the screen as HomeScreen does when a scanner is saved: TYPE only, with no IS_IRIS
     * extra.
     */
    private static FingerPrintScreen capture(int type) {
        return start(FingerPrintScreen.class, new Intent(RuntimeEnvironment.getApplication(), FingerPrintScreen.class).putExtra("TYPE", type));
    }

    @Test
    public void captureSendsTheFormedOptionsAndFillsTheModel() {
        save("SCANNER", "3");
        // These stored settings must reappear in the PID options, with fingerpos sent as posh.
        save("AUTH_CONSTANT_DATA", "{\"fCount\":\"2\",\"fType\":\"0\",\"format\":\"0\",\"fingerpos\":\"LEFT_INDEX\",\"timeout\":\"9000\",\"env\":\"PP\",\"wadh\":\"abc=\"}");
        // Type 4 is a balance enquiry, so the model to check is Globals.balanceInquiryDataModel.
        FingerPrintScreen screen = capture(4);
        assertEquals("Selected scanner: Precision", ((TextView) screen.findViewById(R.id.tv_scanner)).getText().toString());
        assertEquals("in.gov.uidai.rdservice.fp.INFO", rdReply(screen).getAction());
        // The request after INFO is the capture.
        Intent captureRequest = rdReply(screen);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", captureRequest.getAction());
        String options = captureRequest.getStringExtra("PID_OPTIONS");
        assertTrue(options, options.contains("fCount=\"2\"") && options.contains("posh=\"LEFT_INDEX\"")
                && options.contains("timeout=\"9000\"") && options.contains("env=\"PP\"") && options.contains("wadh=\"abc=\""));
        // Gson also writes the model's private captureResponse, so the device fields from the
        // capture reply must have reached the model.
        String sent = new Gson().toJson(Globals.balanceInquiryDataModel);
        assertTrue(sent, sent.contains("\"dpID\":\"STANDIN.DP\"") && sent.contains("\"mi\":\"STANDIN-01\"") && sent.contains("\"piddata\""));
    }

    @Test
    public void scannerOwnOptionsAndDeviceStates() {
        save("SCANNER", "4");
        FingerPrintScreen screen = capture(2);
        rdReply(screen);
        // For scanner code 4 the options must close straight after posh, so no env or wadh
        // attribute is sent; this test saves no AUTH_CONSTANT_DATA.
        assertTrue(rdReply(screen).getStringExtra("PID_OPTIONS").contains("posh=\"UNKNOWN\"  /></PidOptions>"));

        // messages[state.ordinal() - 1] lines up only while NOT_READY, NOT_CONNECTED and
        // NOT_REGISTERED have ordinals 1, 2 and 3.
        String[] messages = {"Device not ready", "Device not connected", "Device not registered"};
        for (RdService.State state : new RdService.State[]{RdService.State.NOT_READY, RdService.State.NOT_CONNECTED, RdService.State.NOT_REGISTERED}) {
            // The static state sets the answer each capture in this loop gets.
            RdService.state = state;
            screen = capture(2);
            rdReply(screen);
            assertEquals(messages[state.ordinal() - 1], ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        }
        // Retry asks the RD service again; Change opens the scanner choice.
        screen.findViewById(R.id.btn_retry).performClick();
        // Retry starts a new INFO request for result.
        assertEquals("in.gov.uidai.rdservice.fp.INFO", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        screen.findViewById(R.id.btn_change_fp).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScannerScreen.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("NEXT", false));
        // The scanner choice keeps the cash withdrawal type, 2.
        assertEquals(2, change.getIntExtra("TYPE", 0));
    }

    @Test
    public void withoutAnRdServiceAppTheScannerChoiceOpens() {
        // checkActivities(true) makes an intent with no matching activity fail, as on a device
        // without an RD service app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FingerPrintScreen screen = capture(1);
        assertEquals(ScannerScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes itself after opening the scanner choice.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void splitXmlReadsGoodXmlAndRefusesBad() {
        SplitXML split = new SplitXML();
        assertEquals("NOTREADY", split.SplitRDServiceInfo("<RDService status=\"NOTREADY\" info=\"x\"/>").status);
        assertEquals("STANDIN.RDS.001", split.SplitDeviceInfo(RdService.answer(new Intent("x.INFO")).getStringExtra("DEVICE_INFO")).getRdsId());
        // Truncated XML fails to parse and gives null.
        assertNull(split.SplitRDServiceInfo("<RDService status="));
        // A well-formed document without DeviceInfo also gives null.
        assertNull(split.SplitDeviceInfo("<Other/>"));

        FormXML form = new FormXML();
        form.fCount = "1";
        form.posh = "RIGHT_THUMB";
        // Only fCount and posh are set, so every other option goes out as an empty attribute.
        String pid = RdService.answer(new Intent("x.CAPTURE").putExtra("PID_OPTIONS", form.formCaptureRequestXML())).getStringExtra("PID_DATA");
        CaptureResponse good = split.SplitCaptureResponse(pid);
        assertTrue(good.getPiddata().length() > 0 && good.getHmac().length() > 0 && good.getSessionKey().length() > 0);
        // toString is the Gson JSON, so it shows the dc field read from DeviceInfo.
        assertTrue(good.toString().contains("\"dc\":\"6f1c2e9a"));

        // errCode 720 is not "0", so only the error fields are filled.
        CaptureResponse failed = split.SplitCaptureResponse("<PidData><Resp errCode=\"720\" errInfo=\"Capture timed out\"/></PidData>");
        assertEquals("Capture timed out", failed.getErrInfo());
        assertNull(failed.getPiddata());
        // errCode 0 without Skey, Hmac or Data gives null rather than a partial response.
        assertNull(split.SplitCaptureResponse("<PidData><Resp errCode=\"0\"/></PidData>"));
        // Text that is not XML gives null.
        assertNull(split.SplitCaptureResponse("not xml"));
    }
}
