/*
 * Checks that the fields the chosen type needs are filled, builds a fresh model for that type and
 * stores it in the matching Globals field. The spinner position plus one becomes the type code,
 * which is passed on as TYPE. The next screen depends on whether the settings already hold a
 * scanner for the chosen capture way. With one saved, FingerPrintScreen opens. Without one, the
 * matching scanner choice opens with NEXT set. The two scanner buttons open the choices without
 * NEXT, to change a saved scanner.
 */
package com.seltelin.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.seltelin.aeps.data.AadhaarPayDataModel;
import com.seltelin.aeps.data.BalanceInquiryDataModel;
import com.seltelin.aeps.data.CashDepositDataModel;
import com.seltelin.aeps.data.CashWithdrawalDataModel;
import com.seltelin.aeps.data.FundTransferAdhaarToAccountDataModel;
import com.seltelin.aeps.data.FundTransferAdhaarToAdhaarDataModel;
import com.seltelin.aeps.data.MiniStatementDataModel;
import com.seltelin.aeps.data.TransactionDataModel;
import com.seltelin.aeps.datacache.DataSource;
import com.seltelin.aeps.utils.Globals;
import com.seltelin.aeps.utils.Utils;

/**
 * The launcher. The merchant enters the customer's details and picks one of the seven
 * transaction types (1 Aadhaar pay, 2 cash withdrawal, 3 cash deposit, 4 balance enquiry,
 * 5 Aadhaar to Aadhaar, 6 Aadhaar to account, 7 mini statement); the matching Globals model is
 * filled and the capture starts, or the scanner choice when no scanner is saved yet.
 */
public class HomeScreen extends Activity {
    private Context context;
    private DataSource dataSource;
    private Spinner typeSp;
    private EditText aadhaarEt, iinEt, mobileEt, amountEt, benAadhaarEt, benIinEt, accountEt, ifscEt;
    private CheckBox irisCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        context = this;
        // One DataSource per screen; proceed reads the saved scanner codes through it.
        dataSource = new DataSource(context);
        typeSp = findViewById(R.id.sp_type);
        aadhaarEt = findViewById(R.id.et_aadhaar);
        iinEt = findViewById(R.id.et_iin);
        mobileEt = findViewById(R.id.et_mobile);
        amountEt = findViewById(R.id.et_amount);
        benAadhaarEt = findViewById(R.id.et_ben_aadhaar);
        benIinEt = findViewById(R.id.et_ben_iin);
        accountEt = findViewById(R.id.et_account);
        ifscEt = findViewById(R.id.et_ifsc);
        irisCb = (CheckBox) findViewById(R.id.cb_iris);
        findViewById(R.id.btn_proceed).setOnClickListener(listener);
        findViewById(R.id.btn_change_scanner).setOnClickListener(listener);
        findViewById(R.id.btn_iris_scanner).setOnClickListener(listener);
    }

    /**
     * One listener serves all three buttons and tells them apart by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_proceed:
                    proceed();
                    break;
                case R.id.btn_change_scanner:
                    // Unlike the path from proceed, this passes SCANNER_CHANGE true and no TYPE.
                    startActivity(new Intent(context, ScannerScreen.class).putExtra("SCANNER_CHANGE", true));
                    break;
                case R.id.btn_iris_scanner:
                    startActivity(new Intent(context, IrisScannerScreen.class));
                    break;
            }
        }
    };

    /**
     * Trimmed text of a field, so input of only spaces counts as empty.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Returns true as soon as one field is blank after trimming; with no fields given it returns
     * false.
     */
    private static boolean anyEmpty(EditText... editTexts) {
        for (EditText editText : editTexts)
            if (!Utils.isValidString(text(editText)))
                return true;
        return false;
    }

    private void proceed() {
        // Spinner positions 0 to 6 map to type codes 1 to 7; for example, position 3 gives 4, a
        // balance enquiry.
        int type = typeSp.getSelectedItemPosition() + 1;
        // Balance enquiry (4) and mini statement (7) carry no amount, so the amount field is
        // neither checked nor read for them.
        boolean movesMoney = type != 4 && type != 7;
        // Aadhaar number, IIN and mobile are needed for every type; type 5 adds the beneficiary
        // fields and type 6 the account and IFSC. A balance enquiry with an empty amount field
        // therefore still passes.
        if (anyEmpty(aadhaarEt, iinEt, mobileEt) || (movesMoney && anyEmpty(amountEt))
                || (type == 5 && anyEmpty(benAadhaarEt, benIinEt)) || (type == 6 && anyEmpty(accountEt, ifscEt))) {
            Utils.showToast(context, getString(R.string.fill_all));
            return;
        }
        TransactionDataModel model;
        // Each case replaces the Globals model for its type with a new one, so nothing from an
        // earlier transaction of that type is kept; default serves type 7.
        switch (type) {
            case 1:
                model = Globals.adhaarPayTransactionData = new AadhaarPayDataModel();
                break;
            case 2:
                model = Globals.cashWithdrawalDataModel = new CashWithdrawalDataModel();
                break;
            case 3:
                model = Globals.cashDepositDataModel = new CashDepositDataModel();
                break;
            case 4:
                model = Globals.balanceInquiryDataModel = new BalanceInquiryDataModel();
                break;
            case 5: {
                FundTransferAdhaarToAdhaarDataModel transfer = new FundTransferAdhaarToAdhaarDataModel();
                transfer.beneficiaryAadhaarNumber = text(benAadhaarEt);
                transfer.beneficiaryIin = text(benIinEt);
                model = Globals.fundTransferAdhaarToAdhaarDataModel = transfer;
            }
            break;
            case 6: {
                FundTransferAdhaarToAccountDataModel transfer = new FundTransferAdhaarToAccountDataModel();
                transfer.accountNumber = text(accountEt);
                transfer.ifsc = text(ifscEt);
                model = Globals.fundTransferAdhaarToAccountDataModel = transfer;
            }
            break;
            default:
                model = Globals.miniStatementDataModel = new MiniStatementDataModel();
                break;
        }
        // The common fields are set after the switch through the base type, so whichever model was
        // built gets them.
        model.aadhaarNumber = text(aadhaarEt);
        model.iin = text(iinEt);
        model.mobileNumber = text(mobileEt);
        // Double.valueOf parses the trimmed text, so "250" becomes 250.0; for types 4 and 7 amount
        // stays null.
        if (movesMoney)
            model.amount = Double.valueOf(text(amountEt));
        // Iris is offered for Aadhaar pay only; each way has its own saved scanner.
        boolean isIris = type == 1 && irisCb.isChecked();
        Intent intent;
        // A scanner counts as saved when its key holds a non-blank value; iris looks under
        // IRIS_SCANNER, fingerprint under SCANNER.
        if (Utils.isValidString(dataSource.shardPreferences.getValue(isIris ? "IRIS_SCANNER" : "SCANNER"))) {
            intent = new Intent(context, FingerPrintScreen.class);
            intent.putExtra("IS_IRIS", isIris);
        } else {
            intent = new Intent(context, isIris ? IrisScannerScreen.class : ScannerScreen.class);
            // For the iris choice, NEXT makes it go on to FingerPrintScreen after saving instead
            // of only showing a toast.
            intent.putExtra("NEXT", true);
        }
        // TYPE is added on both paths, so the next screen always gets the type code.
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }
}
