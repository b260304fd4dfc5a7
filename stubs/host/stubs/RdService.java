package stubs;

import android.content.Intent;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the RD service apps (a fingerprint or iris device). answer() gives the reply the
 * device's app would return to an INFO, CAPTURE or CAPTURE_IRIS intent, for Robolectric to hand
 * back as the activity result: device info and RD service info, or PID data built for the PID
 * options given. state sets how the device behaves.
 */
public class RdService {
    public enum State { READY, NOT_READY, NOT_CONNECTED, NOT_REGISTERED }

    public static State state = State.READY;
    private static final String DEVICE_INFO = "<DeviceInfo dpId=\"STANDIN.DP\" rdsId=\"STANDIN.RDS.001\" rdsVer=\"1.0.0\""
            + " dc=\"6f1c2e9a-0000-4000-8000-000000000001\" mi=\"STANDIN-01\" mc=\"U1RBTkRJTi1DRVJU\" />";

    public static Intent answer(Intent request) {
        Intent reply = new Intent();
        if (request.getAction().endsWith(".INFO")) {
            if (state == State.NOT_CONNECTED)
                reply.putExtra("DNC", "Device not connected");
            else if (state == State.NOT_REGISTERED)
                reply.putExtra("DNR", "Device not registered");
            else {
                reply.putExtra("DEVICE_INFO", DEVICE_INFO);
                reply.putExtra("RD_SERVICE_INFO", "<RDService status=\"" + (state == State.READY ? "READY" : "NOTREADY")
                        + "\" info=\"Stand-in RD service\" />");
            }
        } else
            reply.putExtra("PID_DATA", pidData(request.getStringExtra("PID_OPTIONS")));
        return reply;
    }

    /** PID data for the options: the Pid block (base64), its SHA-256 as Hmac and a random session key. */
    static String pidData(String pidOptions) {
        try {
            Element opts = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(pidOptions))).getElementsByTagName("Opts").item(0);
            String fCount = opts.getAttribute("fCount"), iCount = opts.getAttribute("iCount");
            byte[] biometric = new byte[64], sessionKey = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(biometric);
            random.nextBytes(sessionKey);
            Base64.Encoder base64 = Base64.getEncoder();
            String pid = "<Pid ts=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "\" ver=\""
                    + opts.getAttribute("pidVer") + "\" wadh=\"" + opts.getAttribute("wadh") + "\"><Bios><Bio type=\""
                    + (iCount.isEmpty() || iCount.equals("0") ? "FMR" : "IIR") + "\" posh=\"" + opts.getAttribute("posh")
                    + "\">" + base64.encodeToString(biometric) + "</Bio></Bios></Pid>";
            byte[] pidBytes = pid.getBytes(StandardCharsets.UTF_8);
            return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + fCount + "\" iCount=\"" + iCount
                    + "\" fType=\"" + opts.getAttribute("fType") + "\" nmPoints=\"30\" qScore=\"80\" />" + DEVICE_INFO
                    + "<Skey ci=\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\">" + base64.encodeToString(sessionKey)
                    + "</Skey><Hmac>" + base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(pidBytes))
                    + "</Hmac><Data type=\"X\">" + base64.encodeToString(pidBytes) + "</Data></PidData>";
        } catch (Exception e) {
            return "<PidData><Resp errCode=\"730\" errInfo=\"Invalid PID options\" /></PidData>";
        }
    }
}
