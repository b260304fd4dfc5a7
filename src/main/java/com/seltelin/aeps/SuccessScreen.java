/*
 * Shows the result of a transaction or balance enquiry held in Globals, plays a matching sound,
 * and can render a receipt PDF and open it in a viewer. onCreate reads an error message and TYPE
 * from the launch intent. A non-empty message shows an error view at once. Otherwise showData
 * reads Globals.balanceEnquiryResponse when TYPE is 4, and Globals.transactionResponseAeps for any
 * other TYPE. The same TYPE split drives the print button and createPDF. On API 23 and later, play
 * may first send the user to the notification-policy settings, and playback resumes in
 * onActivityResult. Back always leads to HomeScreen on a fresh task.
 */
package com.seltelin.aeps;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.seltelin.aeps.data.BalanceInquiryResponseModel;
import com.seltelin.aeps.data.MerchantMasterData;
import com.seltelin.aeps.data.TransactionPrintModel;
import com.seltelin.aeps.datacache.DataSource;
import com.seltelin.aeps.utils.Constants;
import com.seltelin.aeps.utils.Globals;
import com.seltelin.aeps.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SuccessScreen extends Activity {
    private Context context;
    /**
     * Starts true and is only overwritten when the Globals response is non-null. A missing
     * response therefore shows the success view.
     */
    private boolean isSuccess = true;
    private ImageView statusIv;
    private TextView statusTv, transIdTv;
    private Button printBtn, retryBtn;
    private int type;
    private String message;
    private long status;
    private Gson gson = new Gson();
    private DataSource dataSource;
    /**
     * Kept in a field so onActivityResult can play the same sound after the settings screen
     * returns.
     */
    private int audioId;
    /**
     * Request code for the notification-policy settings screen; onActivityResult matches on it.
     */
    public static final int DND_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_screen);
        context = this;
        dataSource = new DataSource(context);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 1 when TYPE is missing, so a missing extra takes the transaction path
            // rather than the balance one.
            message = intent.getStringExtra(Constants.ERROR_MSG);
            type = intent.getIntExtra("TYPE", 1);
        }
        statusIv = findViewById(R.id.iv_status);
        statusTv = findViewById(R.id.tv_status_msg);
        transIdTv = findViewById(R.id.tv_trans_id);
        printBtn = findViewById(R.id.btn_print_receipt);
        printBtn.setOnClickListener(listener);
        retryBtn = findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(listener);
        // Error path: trans id, print and retry are hidden and a beep plays. showData is skipped,
        // so Globals.calculatedAmountList is left as it was.
        if (Utils.isValidString(message)) {
            statusIv.setImageResource(R.drawable.cancle_icon);
            statusTv.setText(message);
            transIdTv.setVisibility(View.GONE);
            printBtn.setVisibility(View.GONE);
            retryBtn.setVisibility(View.GONE);
            audioId = R.raw.beep;
            play(audioId);
        } else {
            showData();
        }

    }

    private void showData() {
        if (type == 4) {
            if (Globals.balanceEnquiryResponse != null) {
                status = Globals.balanceEnquiryResponse.getStatusCode();
                // Only status code 10000 counts as success. Any other code takes the failure
                // branch, which shows the response's own message and the retry button.
                isSuccess = (status == 10000) ? true : false;
            }
            if (isSuccess) {
                statusTv.setText(getString(R.string.success));
                statusIv.setImageResource(R.drawable.right_icon);

                audioId = R.raw.msgs;
                play(audioId);
                retryBtn.setVisibility(View.GONE);
            } else {
                statusIv.setImageResource(R.drawable.cancle_icon);
                // Reached only when the response is non-null, because isSuccess can become false
                // only after reading a non-null response.
                statusTv.setText(Globals.balanceEnquiryResponse.getMessage());
                audioId = R.raw.beep;
                play(audioId);
                retryBtn.setVisibility(View.VISIBLE);
            }
            if (Globals.balanceEnquiryResponse != null && Globals.balanceEnquiryResponse.getData() != null) {
                BalanceInquiryResponseModel responseModel = Globals.balanceEnquiryResponse.getData();
                if (responseModel != null) {
                    double balance = responseModel.getBalanceAmount();

                    // The balance is formatted by Utils.getFormattedPrice. The label and view stay
                    // unchanged when the response or its data is null.
                    transIdTv.setText("Balance Amount : " + Utils.getFormattedPrice(balance));
                }
            }
        } else {
            if (Globals.transactionResponseAeps != null) {
                status = Globals.transactionResponseAeps.getStatusCode();
                isSuccess = (status == 10000) ? true : false;
            }
            if (isSuccess) {
                statusTv.setText(getString(R.string.success));
                statusIv.setImageResource(R.drawable.right_icon);
                audioId = R.raw.msgs;
                play(audioId);
                retryBtn.setVisibility(View.GONE);
            } else {
                statusIv.setImageResource(R.drawable.cancle_icon);
                statusTv.setText(Globals.transactionResponseAeps.getMessage());
                audioId = R.raw.beep;
                play(audioId);
                retryBtn.setVisibility(View.VISIBLE);
            }
            if (Globals.transactionResponseAeps != null && Globals.transactionResponseAeps.getData() != null) {
                String tId = Globals.transactionResponseAeps.getData().getBankRRN();
                // A missing RRN, an empty one, or the literal "0" hides the field. For example,
                // "0" hides it, while any other non-empty value is shown as is.
                if (Utils.isValidString(tId) && !tId.equalsIgnoreCase("0")) {
                    transIdTv.setText(tId);
                    transIdTv.setVisibility(View.VISIBLE);
                } else {
                    transIdTv.setVisibility(View.GONE);
                }

            }
        }
        // Clears the shared amount list once the result is shown, on both TYPE paths.
        if (Utils.isValidArrayList(Globals.calculatedAmountList)) {
            Globals.calculatedAmountList.clear();
        }
    }

    // From API 23 on, playing the sound needs Do Not Disturb policy access; ask for it first.
    private void play(int audioId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Utils.playAudioList(context, audioId);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // The sound is not played here. onActivityResult plays the same audioId once
                // access has been granted there.
                startActivityForResult(intent, DND_REQUEST);
            } else {
                Utils.playAudioList(context, audioId);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the sound only if this is the settings request and access is now granted. If the
        // user leaves without granting, nothing plays and no new prompt is shown.
        if (requestCode == DND_REQUEST && ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            play(audioId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_retry:
                    // Retry just closes this screen, returning to whatever activity launched it.
                    finish();
                    break;
                case R.id.btn_print_receipt:
                    // createPDF runs only when the response for the current TYPE and its data are
                    // non-null. This meets its precondition, since it reads getData() without a
                    // null check.
                    if (type == 4) {
                        if (Globals.balanceEnquiryResponse != null) {
                            Utils.logD(Globals.balanceEnquiryResponse.toString());
                            BalanceInquiryResponseModel model = Globals.balanceEnquiryResponse.getData();
                            if (model != null) {
                                createPDF();
                            }
                        }
                    } else {
                        if (Globals.transactionResponseAeps != null) {
                            Utils.logD(Globals.transactionResponseAeps.toString());

                            TransactionPrintModel model = Globals.transactionResponseAeps.getData();
                            if (model != null) {
                                createPDF();
                            }
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Builds an A4 receipt with 20-point margins at Seltelin/receipt.pdf on external storage,
     * then opens it in a PDF viewer through the FileProvider. Precondition: the Globals response
     * for the current type holds non-null data.
     */
    public void createPDF() {
        // Exactly one of the two models is set, chosen by type. The rows that only exist for
        // transactions are guarded by printModel != null, while the shared rows branch on type
        // again.
        BalanceInquiryResponseModel balanceModel = null;
        TransactionPrintModel printModel = null;
        if (type == 4) {
            balanceModel = Globals.balanceEnquiryResponse.getData();
        } else {
            printModel = Globals.transactionResponseAeps.getData();
        }
        Document doc = new Document(PageSize.A4, 20, 20, 20, 20);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Seltelin";
        File dir = new File(path);
        // The folder is created on first use. mkdirs() creates any missing parent directories as
        // well.
        if (!dir.exists())
            dir.mkdirs();
        Utils.logD("PDFCreatorPDF Path: " + path);
        File file = new File(dir, "receipt.pdf");
        // Removes an old receipt so each print overwrites the previous one. Only one receipt.pdf
        // exists at a time.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                Utils.logE(e.toString());
            }
        }

        try {
            try {
                // If the stream cannot be opened, a toast shows and the method returns before
                // doc.open(). The finally block below still calls doc.close().
                FileOutputStream fOut = new FileOutputStream(file);
                PdfWriter.getInstance(doc, fOut);
            } catch (FileNotFoundException e) {
                Utils.logE(e.toString());
                Utils.showToast(context, e.toString());
                return;
            }
            doc.open();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The logo drawable is re-encoded as a JPEG at quality 100 so iText can build an Image
            // from raw bytes. If that fails, the receipt is written without the logo.
            Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.logo_printing);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try {
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.setAlignment(Image.MIDDLE);
                doc.add(myImg);
            } catch (IOException e) {
                Utils.logE(e.toString());
            }
            Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 24, Font.BOLD);
            // When no merchant data is in memory, it is rebuilt from the MERCHANT_DATA JSON
            // preference and cached in Globals for later receipts. Without either source, the
            // header is skipped.
            if (Globals.merchantMasterData == null) {
                String s = dataSource.shardPreferences.getValue("MERCHANT_DATA");
                if (Utils.isValidString(s)) {
                    MerchantMasterData mdata = gson.fromJson(s, MerchantMasterData.class);
                    if (mdata != null) {
                        Globals.merchantMasterData = mdata;
                    }
                }
            }
            if (Globals.merchantMasterData != null) {
                Paragraph merchName = new Paragraph(Globals.merchantMasterData.getMerchantName(), boldFont);
                merchName.setAlignment(Element.ALIGN_CENTER);
                doc.add(merchName);
                String address = "";
                String add1 = Globals.merchantMasterData.getMerchantAddress1();
                if (Utils.isValidString(add1)) {
                    address = address + add1;
                }
                if (Utils.isValidString(address)) {
                    Paragraph add2 = new Paragraph(address, boldFont);
                    add2.setAlignment(Element.ALIGN_CENTER);
                    doc.add(add2);
                }
            }
            doc.add(new Paragraph(" "));
            // Terminal id, time and amount rows appear only for transactions. A balance-enquiry
            // receipt starts directly at the RRN row.
            if (printModel != null) {
                String terminalId = printModel.getTerminalId();
                if (!Utils.isValidString(terminalId)) {
                    terminalId = " ";
                }
                // Every receipt row uses the same pattern: a full-width three-column table holding
                // the label, a centred " : ", and the value aligned right, all from getCell. A
                // blank paragraph follows each row.
                PdfPTable terminalIdtable = new PdfPTable(3);
                terminalIdtable.setWidthPercentage(100);
                terminalIdtable.addCell(getCell("Terminal Id", Element.ALIGN_LEFT));
                terminalIdtable.addCell(getCell(" : ", Element.ALIGN_CENTER));
                terminalIdtable.addCell(getCell(terminalId, Element.ALIGN_RIGHT));
                doc.add(terminalIdtable);
                doc.add(new Paragraph(" "));
            }
            if (printModel != null) {
                String time = printModel.getRequestTransactionTime();
                if (!Utils.isValidString(time)) {
                    time = " ";
                }
                PdfPTable transactionTimetable = new PdfPTable(3);
                transactionTimetable.setWidthPercentage(100);
                transactionTimetable.addCell(getCell("Transaction Time", Element.ALIGN_LEFT));
                transactionTimetable.addCell(getCell(" : ", Element.ALIGN_CENTER));
                transactionTimetable.addCell(getCell(time, Element.ALIGN_RIGHT));
                doc.add(transactionTimetable);
                doc.add(new Paragraph(" "));
            }
            if (printModel != null) {
                String amount = String.valueOf(printModel.getTransactionAmount());
                if (!Utils.isValidString(amount)) {
                    // "0.00" is used when the amount's string form is not a valid string according
                    // to Utils.isValidString.
                    amount = "0.00";
                }
                PdfPTable transactionAmounttable = new PdfPTable(3);
                transactionAmounttable.setWidthPercentage(100);
                transactionAmounttable.addCell(getCell("Transaction Amount", Element.ALIGN_LEFT));
                transactionAmounttable.addCell(getCell(" : ", Element.ALIGN_CENTER));
                transactionAmounttable.addCell(getCell(amount, Element.ALIGN_RIGHT));
                doc.add(transactionAmounttable);
                doc.add(new Paragraph(" "));
            }
            // Read from whichever model type selected. A blank RRN is replaced by a single space
            // so the value cell still gets text.
            String rrn;
            if (type == 4) {
                rrn = balanceModel.getBankRRN();
            } else {
                rrn = printModel.getBankRRN();
            }
            if (!Utils.isValidString(rrn)) {
                rrn = " ";
            }
            PdfPTable rrntable = new PdfPTable(3);
            rrntable.setWidthPercentage(100);
            rrntable.addCell(getCell("RRN", Element.ALIGN_LEFT));
            rrntable.addCell(getCell(" : ", Element.ALIGN_CENTER));
            rrntable.addCell(getCell(rrn, Element.ALIGN_RIGHT));
            doc.add(rrntable);
            doc.add(new Paragraph(" "));
            String balAmount;
            if (type == 4) {
                // The balance uses the same "0.00" fallback as the transaction amount.
                balAmount = String.valueOf(balanceModel.getBalanceAmount());
            } else {
                balAmount = String.valueOf(printModel.getBalanceAmount());
            }
            if (!Utils.isValidString(balAmount)) {
                balAmount = "0.00";
            }
            PdfPTable baltable = new PdfPTable(3);
            baltable.setWidthPercentage(100);
            baltable.addCell(getCell("Balance Amount", Element.ALIGN_LEFT));
            baltable.addCell(getCell(" : ", Element.ALIGN_CENTER));
            baltable.addCell(getCell(balAmount, Element.ALIGN_RIGHT));
            doc.add(baltable);
            doc.add(new Paragraph(" "));
            String transType;
            // Balance enquiries always print the balance_enq label. For transactions, the short
            // codes map to labels: for example, "CW" prints the cash_withdrawal string and "FAA"
            // prints funds_transfer followed by adh_to_adh. An unknown code is printed as is, and
            // an empty one prints as a single space.
            if (type == 4) {
                transType = getString(R.string.balance_enq);
            } else {
                transType = printModel.getTransactionType();
                if (Utils.isValidString(transType)) {
                    if (transType.equalsIgnoreCase("CW")) {
                        transType = getString(R.string.cash_withdrawal);
                    } else if (transType.equalsIgnoreCase("CD")) {
                        transType = getString(R.string.cash_deposit);
                    } else if (transType.equalsIgnoreCase("BE")) {
                        transType = getString(R.string.balance_enq);
                    } else if (transType.equalsIgnoreCase("FAA")) {
                        transType = getString(R.string.funds_transfer) + " " + getString(R.string.adh_to_adh);
                    } else if (transType.equalsIgnoreCase("FAC")) {
                        transType = getString(R.string.funds_transfer) + " " + getString(R.string.adh_to_acc);
                    } else if (transType.equalsIgnoreCase("MS")) {
                        transType = getString(R.string.mini_statement);
                    } else if (transType.equalsIgnoreCase("M")) {
                        transType = getString(R.string.aadhaar_pay);
                    }
                } else {
                    transType = " ";
                }
            }
            PdfPTable transTypetable = new PdfPTable(3);
            transTypetable.setWidthPercentage(100);
            transTypetable.addCell(getCell("Transaction Type", Element.ALIGN_LEFT));
            transTypetable.addCell(getCell(" : ", Element.ALIGN_CENTER));
            transTypetable.addCell(getCell(transType, Element.ALIGN_RIGHT));
            doc.add(transTypetable);
            doc.add(new Paragraph(" "));

            // The status row is added for transactions only. The blank paragraph after this block
            // is added for both types.
            if (printModel != null) {
                String status = printModel.getTransactionStatus();
                if (!Utils.isValidString(status)) {
                    status = " ";
                }
                PdfPTable transStatustable = new PdfPTable(3);
                transStatustable.setWidthPercentage(100);
                transStatustable.addCell(getCell("Transaction Status", Element.ALIGN_LEFT));
                transStatustable.addCell(getCell(" : ", Element.ALIGN_CENTER));
                transStatustable.addCell(getCell(status, Element.ALIGN_RIGHT));
                doc.add(transStatustable);
            }
            // Three blank paragraphs separate the last row from the right-aligned thank-you line.
            doc.add(new Paragraph(" "));
            doc.add(new Paragraph(" "));
            doc.add(new Paragraph(" "));
            Paragraph thankyou = new Paragraph(getString(R.string.thank_you), boldFont);
            thankyou.setAlignment(Element.ALIGN_RIGHT);
            doc.add(thankyou);

        } catch (DocumentException de) {
            Utils.logE("PDFCreatorDocumentException:" + de);
        } finally {
            doc.close();
        }
        try {
            // The authority string must match the one declared for the FileProvider, or
            // getUriForFile throws. Any exception here or from startActivity is only logged.
            Uri uri = FileProvider.getUriForFile(SuccessScreen.this, "com.seltelin.aeps.provider", file);
            Utils.logD(uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags replaces the flags set just before it, so the intent carries only the two
            // URI grant flags.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
    }

    /**
     * Builds a 20-point Times Roman cell with no border and no padding. Every row on the receipt
     * uses it for all three columns.
     */
    public PdfPCell getCell(String text, int alignment) {
        PdfPCell cell = new PdfPCell(new Phrase(text, new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.NORMAL)));
        cell.setPadding(0);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    private void goHome() {
        Intent intent = new Intent(context, HomeScreen.class);
        ComponentName cn = intent.getComponent();
        // makeRestartActivityTask clears the existing task and starts HomeScreen as its new root,
        // so no earlier screen remains below it.
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // goHome finishes this activity before super.onBackPressed(), which also finishes it. Back
        // therefore always ends on HomeScreen, never on the previous screen.
        goHome();
        super.onBackPressed();
    }
}
