/*
 * Runs the biometric step of a transaction. It asks an external RD service app for device info and
 * then for a fingerprint or iris capture. The returned PID XML becomes a CaptureResponse, which is
 * attached to the matching shared model in Globals and posted to the server in a background task.
 * The fingerprint path chains startActivityForResult calls: CaptureFinger sends INFO_REQUEST, its
 * result builds PID options and sends CAPTURE_REQUEST, and that result starts TransactionTask. The
 * iris path may first pass through Activation before captureIris sends CAPTURE_IRIS_CODE. Fields
 * and Globals carry state between steps, and Globals.lastErrMsg carries errors from the background
 * task to showErrorDialog, which decides between an error dialog and SuccessScreen.
 */
package com.seltelin.aeps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.apptmyz.custom.CustomDialog;
import com.google.gson.Gson;
import com.seltelin.aeps.data.AadhaarPayDataModel;
import com.seltelin.aeps.data.AuthConstantData;
import com.seltelin.aeps.data.BalanceEnquiryResponse;
import com.seltelin.aeps.data.BalanceInquiryDataModel;
import com.seltelin.aeps.data.CaptureResponse;
import com.seltelin.aeps.data.CashDepositDataModel;
import com.seltelin.aeps.data.CashWithdrawalDataModel;
import com.seltelin.aeps.data.DeviceInfo;
import com.seltelin.aeps.data.FingPayUtils;
import com.seltelin.aeps.data.FundTransferAdhaarToAccountDataModel;
import com.seltelin.aeps.data.FundTransferAdhaarToAdhaarDataModel;
import com.seltelin.aeps.data.MiniStatementDataModel;
import com.seltelin.aeps.data.RDServiceInfo;
import com.seltelin.aeps.data.TransactionResponse;
import com.seltelin.aeps.datacache.DataSource;
import com.seltelin.aeps.utils.Constants;
import com.seltelin.aeps.utils.FormXML;
import com.seltelin.aeps.utils.Globals;
import com.seltelin.aeps.utils.HttpRequest;
import com.seltelin.aeps.utils.SplitXML;
import com.seltelin.aeps.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Screen that owns one capture-and-submit attempt; it finishes itself when it moves on to
 * SuccessScreen or to a scanner selection screen, so it never stays on the back stack behind them.
 */
public class FingerPrintScreen extends Activity {

    private Context context;
    private int type;// 1->Aadhaar pay, 2->CW, 3->CD, 4->BE, 5->Aadhaar to Aadhaar, 6->Aadhaar to account, 7->mini statement
    private DataSource dataSource;
    private TextView scannerTv, statusTv, fingerPrintTv;
    private Button retryBtn, changeBtn;
    /**
     * isTransInitialised is true from TransactionTask.onPreExecute until onPostExecute and blocks
     * a second submission when a capture result arrives while a request is running; isIris picks
     * the iris path for the whole screen; isLogout marks that the last server reply carried the
     * 10006 status so showErrorDialog builds its dialog differently.
     */
    private boolean isTransInitialised = false, isIris = false, isLogout = false;
    private Gson gson = new Gson();
    private CustomDialog errDlg;
    private DeviceInfo deviceInfo;
    /**
     * Request codes 0 to 3 (INFO_REQUEST, CAPTURE_REQUEST, ACTIVATION_CODE, CAPTURE_IRIS_CODE)
     * must stay distinct, because onActivityResult tells the four results apart only by this
     * number.
     */
    private static final int ACTIVATION_CODE = 2;
    private static final int CAPTURE_IRIS_CODE = 3;

    RDServiceInfo rdServiceInfo = null;

    private int INFO_REQUEST = 0;
    private int CAPTURE_REQUEST = 1;
    /**
     * Intent extra names used to read the RD service replies and to pass the PID options XML in
     * the capture request.
     */
    private String DeviceINFO_KEY = "DEVICE_INFO";
    private String RD_SERVICE_INFO = "RD_SERVICE_INFO";
    private String PID_DATA = "PID_DATA";
    private String PID_OPTIONS = "PID_OPTIONS";
    /**
     * Capture options filled by CaptureFinger from stored settings or defaults and read later in
     * the INFO_REQUEST branch of onActivityResult to build the PID options XML.
     */
    String fCount = "";
    String fType = "";
    String format = "";
    String fingerpos = "";
    String timeout = "";
    String env = "";
    String wadh = "";
    /**
     * Implicit intent actions answered by whichever RD service app is installed; if none answers,
     * the code falls back to the scanner selection screens.
     */
    String CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO";
    String CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE";

    String CUSTOM_ACTION_CAPTURE_IRIS = "in.gov.uidai.rdservice.iris.CAPTURE";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE makes the platform block screenshots and hide the window content from
        // insecure displays while biometric data is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.fingerprint_screen);

        context = this;
        dataSource = new DataSource(context);
        Intent intent = getIntent();
        if (intent != null) {
            isIris = intent.getBooleanExtra("IS_IRIS", false);
            // A missing TYPE extra falls back to 1, so a caller that omits it runs the type 1
            // flow.
            type = intent.getIntExtra("TYPE", 1);
        }

        scannerTv = findViewById(R.id.tv_scanner);
        statusTv = findViewById(R.id.tv_status);
        fingerPrintTv = findViewById(R.id.tv_finger_print);

        retryBtn = findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(listener);
        changeBtn = findViewById(R.id.btn_change_fp);
        changeBtn.setOnClickListener(listener);

        // The labels only show which scanner is stored in preferences; an unknown stored code
        // still shows the bare "selected scanner" text.
        if (isIris) {
            fingerPrintTv.setText(getString(R.string.iris_text));
            String value = dataSource.shardPreferences.getValue("IRIS_SCANNER");
            if (Utils.isValidString(value)) {
                String selectedScanner = getString(R.string.selected_scanner);

                // Iris scanner codes are 101 and 102, and fingerprint codes are 1 to 9; the same
                // codes steer captureIris and the PID option overrides in onActivityResult.
                if (value.equalsIgnoreCase("101"))
                    selectedScanner = selectedScanner + " " + getString(R.string.samsung_iris_tab);
                else if (value.equalsIgnoreCase("102"))
                    selectedScanner = selectedScanner + " " + getString(R.string.biomatiques);

                if (Utils.isValidString(selectedScanner)) {
                    scannerTv.setText(selectedScanner);
                }
            }
        } else {
            fingerPrintTv.setText(getString(R.string.fp_text));
            String value = dataSource.shardPreferences.getValue("SCANNER");
            if (Utils.isValidString(value)) {
                String selectedScanner = getString(R.string.selected_scanner);
                if (value.equalsIgnoreCase("1"))
                    selectedScanner = selectedScanner + " " + getString(R.string.three_m);
                else if (value.equalsIgnoreCase("2"))
                    selectedScanner = selectedScanner + " " + getString(R.string.secugen);
                else if (value.equalsIgnoreCase("3"))
                    selectedScanner = selectedScanner + " " + getString(R.string.precision);
                else if (value.equalsIgnoreCase("4"))
                    selectedScanner = selectedScanner + " " + getString(R.string.mantra);
                else if (value.equalsIgnoreCase("5"))
                    selectedScanner = selectedScanner + " " + getString(R.string.morpho);
                else if (value.equalsIgnoreCase("6"))
                    selectedScanner = selectedScanner + " " + getString(R.string.startek);
                else if (value.equalsIgnoreCase("7"))
                    selectedScanner = selectedScanner + " " + getString(R.string.evolute_scanner);
                else if (value.equalsIgnoreCase("8"))
                    selectedScanner = selectedScanner + " " + getString(R.string.tatvik);
                else if (value.equalsIgnoreCase("9"))
                    selectedScanner = selectedScanner + " " + getString(R.string.next_biometrics);

                if (Utils.isValidString(selectedScanner))
                    scannerTv.setText(selectedScanner);

            }
        }

        // Capture starts right away on screen creation. If the iris scanner setting is empty,
        // nothing starts, and the user must press retry or change scanner.
        if (isIris) {
            String scannerValue = dataSource.shardPreferences.getValue("IRIS_SCANNER");
            if (Utils.isValidString(scannerValue)) {
                if (scannerValue.equalsIgnoreCase("101")) {
                    // For scanner 101 the app must first hold the permission checked by
                    // hasPermission; Activation is launched to obtain it, and its result comes
                    // back under ACTIVATION_CODE.
                    if (!hasPermission()) {
                        startActivityForResult(new Intent(FingerPrintScreen.this, Activation.class), ACTIVATION_CODE);
                    } else
                        captureIris();
                } else {
                    captureIris();
                }
            }
        } else
            CaptureFinger();
    }

    /**
     * First step of the fingerprint flow: loads the capture options and asks the RD service for
     * device info; the capture itself is sent only after that reply arrives in onActivityResult.
     */
    public void CaptureFinger() {
        String data = dataSource.shardPreferences.getValue("AUTH_CONSTANT_DATA");
        // Options come from the JSON saved under AUTH_CONSTANT_DATA. Each value except wadh is
        // trimmed, so stray spaces cannot reach the XML attributes.
        if (Utils.isValidString(data)) {
            Utils.logD(data);
            AuthConstantData authConstantData = gson.fromJson(data, AuthConstantData.class);
            fCount = authConstantData.getfCount().trim();
            fType = authConstantData.getfType().trim();
            format = authConstantData.getFormat().trim();
            fingerpos = authConstantData.getFingerpos().trim();
            timeout = authConstantData.getTimeout().trim();
            env = authConstantData.getEnv().trim();
            wadh = authConstantData.getWadh();
        } else {
            // Defaults used when no settings are stored: one finger, a 15000 timeout and env "P",
            // with an empty wadh.
            fCount = "1";
            fType = "0";
            format = "0";
            fingerpos = "1";
            timeout = "15000";
            env = "P";
            wadh = "";
        }
        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(CUSTOM_ACTION_INFO_FINGERPRINT);
            startActivityForResult(sendIntent, INFO_REQUEST);

        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(context, ScannerScreen.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts an iris capture for the stored iris scanner. Scanner 101 is sent an explicit intent
     * to the first matching activity; any other code requires a specific RD app to be installed.
     * With no stored scanner the method does nothing.
     */
    private void captureIris() {
        String value = dataSource.shardPreferences.getValue("IRIS_SCANNER");
        if (Utils.isValidString(value)) {
            if (value.equalsIgnoreCase("101")) {
                int numberofeye = 1;

                // One eye is requested, with a 10000 timeout.
                String inputxml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
                        "<PidOptions ver=\"1.0\" >" +
                        "<Opts iCount=\"" + numberofeye + "\" format=\"0\" iType=\"0\" pidVer=\"2.0\" env=\"P\" timeout=\"10000\" />" +
                        "</PidOptions>");

                Intent act = new Intent(CUSTOM_ACTION_CAPTURE_IRIS);
                // The capture activity is looked up first; an empty list means no iris RD service
                // exists, so the user goes to IrisScannerScreen and the method stops.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(act, 0);
                if (resolveInfos.isEmpty()) {
                    Intent intent = new Intent(context, IrisScannerScreen.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // Only the first resolved activity is used, and it is set as the explicit target,
                // so the system shows no chooser when several apps match.
                String packageName = resolveInfos.get(0).activityInfo.packageName;
                String className = resolveInfos.get(0).activityInfo.name;
                act.setClassName(packageName, className);
                act.putExtra("PID_OPTIONS", inputxml);
                startActivityForResult(act, CAPTURE_IRIS_CODE);

            } else {

                // This path runs only when the named RD app is installed; otherwise, or if the
                // implicit intent still finds no activity, the user goes to IrisScannerScreen.
                boolean isBioMatique = Utils.appInstalledOrNot(context, "com.biomatiques.rdservice.iris");
                if (isBioMatique) {
                    try {

                        String inputxml = "<PidOptions ver=\"1.0\">" +
                                "<Opts env=\"P\" timeout=\"10000\"  iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\"></Opts>" +
                                "<CustOpts></CustOpts>" + "</PidOptions>";

                        Intent intent = new Intent(CUSTOM_ACTION_CAPTURE_IRIS);
                        intent.putExtra("PID_OPTIONS", inputxml);
                        startActivityForResult(intent, CAPTURE_IRIS_CODE);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(context, IrisScannerScreen.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(context, IrisScannerScreen.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Reports whether this app holds the iris licence permission; any exception from the package
     * manager counts as not granted, so callers fall back to Activation or finish.
     */
    private boolean hasPermission() {
        String BIOMETRIC_LICENSE_PERMISSION = "com.sec.enterprise.biometric.permission.IRIS_RECOGNITION";
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            int HAS_LICENSE = pm.checkPermission(BIOMETRIC_LICENSE_PERMISSION, getApplicationContext().getPackageName());
            if (HAS_LICENSE == PackageManager.PERMISSION_GRANTED) {
                Utils.logD(">>> hasPermission : true");
                return true;
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
        Utils.logD(">>> hasPermission : false");
        return false;
    }


    /**
     * Single entry point for all four request codes; each branch either starts the next request or
     * updates statusTv. Any exception escaping a branch is logged by the outer catch, and the
     * screen stays as it was for the user to retry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity can return null data; an empty Intent makes every getStringExtra
        // below return null instead of throwing.
        if (data == null)
            data = new Intent();
        try {
            if (requestCode == INFO_REQUEST) {
                String notConnected = data.getStringExtra("DNC");
                String notRegistered = data.getStringExtra("DNR");
                String DeviceINFO = data.getStringExtra(DeviceINFO_KEY);
                String RDServiceINFO = data.getStringExtra(RD_SERVICE_INFO);

                // The RD service signals "not connected" or "not registered" by the mere presence
                // of the DNC or DNR extra, checked in that order before any info is parsed.
                if (notConnected != null) {
                    statusTv.setText(getString(R.string.dev_not_connected));
                } else if (notRegistered != null) {
                    statusTv.setText(getString(R.string.dev_not_registered));
                } else {
                    if (RDServiceINFO != null && !RDServiceINFO.isEmpty()) {
                        Utils.logD(RDServiceINFO);
                        rdServiceInfo = new SplitXML().SplitRDServiceInfo(RDServiceINFO);
                        if (rdServiceInfo != null) {
                            Utils.logD(rdServiceInfo.toString());

                            // Capture is requested only when the service reports status "Ready"
                            // and a device info string is present; every other case only updates
                            // the status text.
                            if (rdServiceInfo.status.equalsIgnoreCase("Ready")) {


                                if (Utils.isValidString(DeviceINFO)) {

                                    deviceInfo = new SplitXML().SplitDeviceInfo(DeviceINFO);
                                    Utils.logD(deviceInfo.toString());

                                    FormXML formXML = new FormXML();

                                    formXML.fCount = fCount;
                                    formXML.fType = fType;
                                    formXML.format = format;
                                    formXML.posh = fingerpos;
                                    formXML.timeout = timeout;
                                    formXML.wadh = wadh;
                                    formXML.env = env;
                                    // Default PID options built from the values loaded in
                                    // CaptureFinger; for several scanner codes they are replaced
                                    // below by fixed XML.
                                    String pidOptionsXML = formXML.formCaptureRequestXML();

                                    // Some scanners need their own PID options instead of the generated ones
                                    String scannerValue = dataSource.shardPreferences.getValue("SCANNER");
                                    if (Utils.isValidString(scannerValue)) {
                                        Utils.logD(scannerValue);

                                        // Scanner codes 2, 4, 5 or 8, 6, 7 and 9 get fixed XML
                                        // with their own timeouts and posh values; codes 1 and 3
                                        // keep the generated XML.
                                        if (scannerValue.equalsIgnoreCase("2")) {
                                            pidOptionsXML = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" timeout=\"10000\" pidVer=\"2.0\" posh=\"LEFT_THUMB\"  /></PidOptions>";
                                        } else if (scannerValue.equalsIgnoreCase("4")) {
                                            pidOptionsXML = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                                        } else if (scannerValue.equalsIgnoreCase("5") || scannerValue.equalsIgnoreCase("8")) {
                                            formXML.posh = "UNKNOWN";
                                            pidOptionsXML = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"200\" wadh=\"\" posh=\"UNKNOWN\" /><Demo></Demo><CustOpts><Param name=\"\" value=\"\" /></CustOpts></PidOptions>";
                                        } else if (scannerValue.equalsIgnoreCase("6")) {
                                            pidOptionsXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" env=\"P\" wadh=\"\" posh=\"UNKNOWN\"/><Demo/><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>";
                                        } else if (scannerValue.equalsIgnoreCase("7")) {
                                            pidOptionsXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions ver =\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"1\" iType=\"0\" pCount=\"1\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/> <Param name=\"Connection\" value=\"Y\"/></CustOpts></PidOptions>";
                                        } else if (scannerValue.equalsIgnoreCase("9")) {
                                            pidOptionsXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions ver =\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\"/><Demo></Demo><CustOpts></CustOpts></PidOptions>";
                                        }
                                    }
                                    Utils.logD(pidOptionsXML);
                                    // The capture is sent only with non-empty options; its reply
                                    // returns under CAPTURE_REQUEST.
                                    if (pidOptionsXML != null && !pidOptionsXML.isEmpty()) {

                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                                        sendIntent.putExtra(PID_OPTIONS, pidOptionsXML);
                                        startActivityForResult(sendIntent, CAPTURE_REQUEST);

                                    }

                                } else {
                                    statusTv.setText(getString(R.string.dev_info_null));
                                }

                            } else {
                                statusTv.setText(getString(R.string.dev_not_ready));
                            }
                        }
                    } else {
                        statusTv.setText(getString(R.string.rd_info_empty));
                    }
                }
            } else if (requestCode == CAPTURE_REQUEST) {
                // Capture result: an empty PID_DATA only shows a toast, and a PID string that
                // SplitXML cannot turn into a CaptureResponse shows the reinit alert.
                String PIDDATA = data.getStringExtra(PID_DATA);
                if (Utils.isValidString(PIDDATA)) {
                    Utils.logD(PIDDATA);
                    String previousText = statusTv.getText().toString();
                    if (previousText != null && previousText.length() > 0) {
                        previousText = previousText + "\n\n" + PIDDATA;
                    }

                    SplitXML splitXML = new SplitXML();
                    CaptureResponse captureResponse = splitXML.SplitCaptureResponse(PIDDATA);
                    if (captureResponse != null) {
                        Utils.logD(captureResponse.toString());
                        String skey = captureResponse.getSessionKey();
                        String hmac = captureResponse.getHmac();
                        String pidData = captureResponse.getPiddata();
                        // All three of session key, hmac and PID data must be non-empty to submit;
                        // otherwise the device's errInfo is shown in statusTv.
                        if (Utils.isValidString(skey) && Utils.isValidString(hmac) && Utils.isValidString(pidData)) {
                            if (previousText != null && previousText.length() > 0) {
                                previousText = previousText + "\n\n" + captureResponse.toString();
                            }
                            // Device fields from the earlier INFO reply are copied onto the
                            // capture response only when non-empty, so a blank device value never
                            // replaces one the capture response already holds.
                            if (deviceInfo != null) {
                                String dpID = deviceInfo.getDpId();
                                if (Utils.isValidString(dpID))
                                    captureResponse.setDpID(dpID);

                                String rdsID = deviceInfo.getRdsId();
                                if (Utils.isValidString(rdsID))
                                    captureResponse.setRdsID(rdsID);

                                String rdsVer = deviceInfo.getRdsVer();
                                if (Utils.isValidString(rdsVer))
                                    captureResponse.setRdsVer(rdsVer);
                                String dc = deviceInfo.getDc();
                                if (Utils.isValidString(dc))
                                    captureResponse.setDc(dc);
                                String mi = deviceInfo.getMi();
                                if (Utils.isValidString(mi))
                                    captureResponse.setMi(mi);
                                String mc = deviceInfo.getMc();
                                if (Utils.isValidString(mc))
                                    captureResponse.setMc(mc);
                            }
                            // The capture is attached to the shared model that matches type (see
                            // the field comment) and that model is submitted. A type outside 1 to
                            // 7 matches no case, so nothing is sent. While a request is running,
                            // the model is still updated but no second task starts.
                            switch (type) {
                                case 1: {
                                    Globals.adhaarPayTransactionData.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.adhaarPayTransactionData);
                                }
                                break;

                                case 2: {
                                    Globals.cashWithdrawalDataModel.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.cashWithdrawalDataModel);
                                }
                                break;

                                case 3: {
                                    Globals.cashDepositDataModel.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.cashDepositDataModel);
                                }
                                break;

                                case 4: {
                                    Globals.balanceInquiryDataModel.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.balanceInquiryDataModel);
                                }
                                break;

                                case 5: {
                                    Globals.fundTransferAdhaarToAdhaarDataModel.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.fundTransferAdhaarToAdhaarDataModel);
                                }
                                break;

                                case 6: {
                                    Globals.fundTransferAdhaarToAccountDataModel.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.fundTransferAdhaarToAccountDataModel);
                                }
                                break;

                                case 7: {
                                    Globals.miniStatementDataModel.setCaptureResponse(captureResponse);
                                    if (!isTransInitialised)
                                        new TransactionTask().execute(Globals.miniStatementDataModel);
                                }
                                break;
                            }

                        } else {
                            statusTv.setText(captureResponse.getErrInfo());
                        }
                    } else
                        Utils.showSimpleAlert(this, getString(R.string.reinit));
                } else
                    Utils.showLongToast(context, getString(R.string.captured_xml_null));
            } else if (requestCode == ACTIVATION_CODE) {
                // After Activation returns, the permission is checked again rather than trusting
                // resultCode: without it the screen closes, and with it the iris capture starts.
                Utils.logD("onActivityResult requestCode : " + requestCode + " / resultCode : " + resultCode);

                if (!hasPermission())
                    finish();
                else
                    captureIris();
            } else if (requestCode == CAPTURE_IRIS_CODE) {

                // Any result other than RESULT_OK is ignored, leaving the screen for retry.
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        String piddatastr = data.getStringExtra(PID_DATA);
                        Utils.logD(piddatastr);
                        String errcode;
                        String pid, skey, ci, hmac;
                        String rdsver, rdsid, dpid, dc, mi, mc, errinfo, icount, pidDatatype;
                        CaptureResponse captureResponse;
                        // The iris reply is parsed directly as DOM instead of through SplitXML;
                        // getBytes uses the platform default charset.
                        InputStream is = new ByteArrayInputStream(piddatastr.getBytes());

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        dbf.setIgnoringComments(true);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(is);

                        // errCode "0" means a usable capture. A missing element or attribute makes
                        // item(0) or getNamedItem return null, and the resulting exception is
                        // caught below and shown as the iris reinit alert.
                        errcode = doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errCode").getTextContent();
                        if (errcode.equalsIgnoreCase("0")) {
                            errinfo = doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errInfo").getTextContent();
                            icount = doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("iCount").getTextContent();
                            pid = doc.getElementsByTagName("Data").item(0).getTextContent();
                            skey = doc.getElementsByTagName("Skey").item(0).getTextContent();
                            ci = doc.getElementsByTagName("Skey").item(0).getAttributes().getNamedItem("ci").getTextContent();
                            hmac = doc.getElementsByTagName("Hmac").item(0).getTextContent();
                            pidDatatype = doc.getElementsByTagName("Data").item(0).getAttributes().getNamedItem("type").getTextContent();
                            dpid = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("dpId").getTextContent();
                            rdsid = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("rdsId").getTextContent();
                            rdsver = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("rdsVer").getTextContent();
                            dc = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("dc").getTextContent();
                            mi = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("mi").getTextContent();
                            mc = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("mc").getTextContent();

                            captureResponse = new CaptureResponse();
                            captureResponse.setDc(dc);
                            captureResponse.setPidDatatype(pidDatatype);
                            captureResponse.setCi(ci);
                            captureResponse.setPiddata(pid);
                            captureResponse.setHmac(hmac);
                            captureResponse.setDpID(dpid);
                            captureResponse.setErrCode(errcode);
                            captureResponse.setiCount(icount);
                            captureResponse.setRdsID(rdsid);
                            captureResponse.setErrInfo(errinfo);
                            captureResponse.setMc(mc);
                            captureResponse.setMi(mi);
                            captureResponse.setSessionKey(skey);
                            captureResponse.setRdsVer(rdsver);

                            // Iris captures are always attached to
                            // Globals.adhaarPayTransactionData, and they are submitted only when
                            // pid, hmac and skey are all non-empty and no request is running.
                            Globals.adhaarPayTransactionData.setCaptureResponse(captureResponse);
                            if (!isTransInitialised && Utils.isValidString(pid) && Utils.isValidString(hmac) && Utils.isValidString(skey))
                                new TransactionTask().execute(Globals.adhaarPayTransactionData);
                            else
                                Utils.showSimpleAlert(this, getString(R.string.reinit_iris));
                        } else
                            Utils.showSimpleAlert(this, getString(R.string.reinit_iris));

                    } catch (Exception e) {
                        Utils.logE(e.toString());
                        Utils.showSimpleAlert(this, getString(R.string.reinit_iris));
                    }

                }
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
    }

    /**
     * Posts the model passed to execute to the URL chosen by type. Results and errors go to
     * Globals rather than to the return value, which is always null, and onPostExecute reads them
     * from there.
     */
    class TransactionTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so capture results that
            // arrive while the request runs do not start a second task.
            isTransInitialised = true;
            // Cleared so that showErrorDialog sees only errors from this request.
            Globals.lastErrMsg = "";
            try {
                Utils.dismissProgressDialog();
                Utils.getProgressDialog(context);
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
        }

        @Override
        protected Object doInBackground(final Object... params) {
            try {
                String url = "";
                String json = "";
                // Each case casts params[0] to the model for its type, so the model passed to
                // execute must match type or the ClassCastException ends up in lastErrMsg. An
                // empty URL or null model leaves json empty and skips the post.
                switch (type) {
                    case 1: {
                        if (isIris)
                            url = FingPayUtils.getIrisTransUrl();
                        else
                            url = FingPayUtils.getAepsTransactionUrl();
                        AadhaarPayDataModel adhaarPayDataModel = (AadhaarPayDataModel) params[0];
                        if (Utils.isValidString(url) && adhaarPayDataModel != null)
                            json = gson.toJson(adhaarPayDataModel);
                    }
                    break;

                    case 2: {
                        CashWithdrawalDataModel cashWithdrawalDataModel = (CashWithdrawalDataModel) params[0];
                        url = FingPayUtils.getCwUrl();
                        if (Utils.isValidString(url) && cashWithdrawalDataModel != null)
                            json = gson.toJson(cashWithdrawalDataModel);
                    }
                    break;

                    case 3: {
                        CashDepositDataModel cashDepositDataModel = (CashDepositDataModel) params[0];
                        url = FingPayUtils.getCdUrl();
                        if (Utils.isValidString(url) && cashDepositDataModel != null)
                            json = gson.toJson(cashDepositDataModel);
                    }
                    break;

                    case 4: {
                        BalanceInquiryDataModel balanceInquiryDataModel = (BalanceInquiryDataModel) params[0];
                        url = FingPayUtils.getBeUrl();
                        if (Utils.isValidString(url) && balanceInquiryDataModel != null)
                            json = gson.toJson(balanceInquiryDataModel);
                    }
                    break;

                    case 5: {
                        FundTransferAdhaarToAdhaarDataModel fundTransferAdhaarToAdhaarDataModel = (FundTransferAdhaarToAdhaarDataModel) params[0];
                        url = FingPayUtils.getFtAdhUrl();
                        if (Utils.isValidString(url) && fundTransferAdhaarToAdhaarDataModel != null)
                            json = gson.toJson(fundTransferAdhaarToAdhaarDataModel);
                    }
                    break;

                    case 6: {
                        FundTransferAdhaarToAccountDataModel fundTransferAdhaarToAccountDataModel = (FundTransferAdhaarToAccountDataModel) params[0];
                        url = FingPayUtils.getFtAccUrl();
                        if (Utils.isValidString(url) && fundTransferAdhaarToAccountDataModel != null)
                            json = gson.toJson(fundTransferAdhaarToAccountDataModel);
                    }
                    break;

                    case 7: {
                        MiniStatementDataModel miniStatementDataModel = (MiniStatementDataModel) params[0];
                        url = FingPayUtils.getMiniStatementUrl();
                        if (Utils.isValidString(url) && miniStatementDataModel != null)
                            json = gson.toJson(miniStatementDataModel);
                    }
                    break;
                }
                // With json empty, no request is made and lastErrMsg stays empty, so onPostExecute
                // goes straight to SuccessScreen.
                if (Utils.isValidString(json)) {
                    Utils.logD(json);
                    switch (type) {
                        case 4: {
                            // Balance enquiry (type 4) expects a BalanceEnquiryResponse stored in
                            // Globals.balanceEnquiryResponse. Every other type expects a
                            // TransactionResponse stored in Globals.transactionResponseAeps.
                            BalanceEnquiryResponse balanceEnquiryResponse = (BalanceEnquiryResponse) HttpRequest.postTransactionData(url, json, null, context, BalanceEnquiryResponse.class);
                            if (balanceEnquiryResponse != null) {
                                Utils.logD(balanceEnquiryResponse.toString());
                                // session expired
                                if (balanceEnquiryResponse.getStatusCode() == 10006L) {
                                    // Status 10006 keeps the old response in Globals and turns the
                                    // server message into the error shown by showErrorDialog, with
                                    // isLogout set.
                                    isLogout = true;
                                    Globals.lastErrMsg = balanceEnquiryResponse.getMessage();
                                } else {
                                    Globals.balanceEnquiryResponse = balanceEnquiryResponse;
                                }
                            } else if (!Utils.isValidString(Globals.lastErrMsg))
                                Globals.lastErrMsg = getString(R.string.response_null);
                        }
                        break;

                        default: {
                            TransactionResponse transactionResponse = (TransactionResponse) HttpRequest.postTransactionData(url, json, null, context, TransactionResponse.class);
                            if (transactionResponse != null) {
                                Utils.logD(transactionResponse.toString());
                                // session expired
                                if (transactionResponse.getStatusCode() == 10006L) {
                                    isLogout = true;
                                    Globals.lastErrMsg = transactionResponse.getMessage();
                                } else {
                                    Globals.transactionResponseAeps = transactionResponse;
                                }
                            } else if (!Utils.isValidString(Globals.lastErrMsg))
                                Globals.lastErrMsg = getString(R.string.response_null);
                        }
                        break;
                    }
                }
            } catch (final Exception e) {
                // An earlier, more specific message wins over the exception text.
                if (!Utils.isValidString(Globals.lastErrMsg))
                    Globals.lastErrMsg = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Cleared before the dialog check, so a retry after an error can submit again.
            isTransInitialised = false;
            try {
                Utils.dismissProgressDialog();
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
            // Navigates to SuccessScreen only when showErrorDialog reports there is nothing to
            // show; otherwise the dialog or its own navigation takes over.
            if (showErrorDialog()) {
                goNext("");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns true when the caller should continue to SuccessScreen. That happens when there is no
     * message, the activity is finishing, or an exception occurs here. It returns false after it
     * has shown a dialog or navigated itself.
     */
    private boolean showErrorDialog() {
        boolean isNext = true;
        try {
            if (!isFinishing() && Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {

                // A message equal to the timeout string is not shown as a dialog; it is passed to
                // SuccessScreen as the error message. It is not cleared here.
                if (Globals.lastErrMsg.equalsIgnoreCase(getString(R.string.timeout))) {

                    Utils.logD(Globals.lastErrMsg);

                    Utils.dismissProgressDialog();
                    isNext = false;
                    goNext(Globals.lastErrMsg);

                } else {
                    // isLogout is reset as it is used, so only the dialog for the 10006 reply gets
                    // true as the fourth argument.
                    if (isLogout) {
                        isLogout = false;
                        errDlg = new CustomDialog(FingerPrintScreen.this, Globals.lastErrMsg, false, true);
                    } else
                        errDlg = new CustomDialog(FingerPrintScreen.this, Globals.lastErrMsg, false, false);
                    errDlg.setTitle(getString(R.string.alert_dialog_title));
                    errDlg.setCancelable(false);
                    // The message is cleared before the dialog is shown, so a later request starts
                    // with no stale error.
                    Globals.lastErrMsg = "";
                    Utils.dismissProgressDialog();
                    isNext = false;
                    errDlg.show();
                }
            }
        } catch (final Exception e) {
            Utils.logE(e.toString());
        }
        return isNext;
    }

    /**
     * Opens SuccessScreen with the transaction type and, when non-empty, the error message under
     * Constants.ERROR_MSG. This screen finishes so back navigation does not return to the capture
     * step.
     */
    private void goNext(String msg) {
        Intent intent = new Intent(context, SuccessScreen.class);
        intent.putExtra("TYPE", type);
        if (Utils.isValidString(msg))
            intent.putExtra(Constants.ERROR_MSG, msg);
        startActivity(intent);
        overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
        isTransInitialised = false;
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Retry restarts the capture path chosen at creation. Change opens the matching scanner
     * selection screen with NEXT true and the current type, then closes this screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_retry:
                    if (isIris)
                        captureIris();
                    else
                        CaptureFinger();
                    break;

                case R.id.btn_change_fp: {
                    Intent intent;
                    if (isIris)
                        intent = new Intent(context, IrisScannerScreen.class);
                    else
                        intent = new Intent(context, ScannerScreen.class);
                    intent.putExtra("NEXT", true);
                    intent.putExtra("TYPE", type);
                    startActivity(intent);
                    finish();
                }
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so the default back handling never runs; the screen is
        // closed on key up instead.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up event is reported as handled; only back has an effect, finishing this
        // screen without any result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
