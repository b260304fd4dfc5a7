/*
 * Static fields shared by all screens in the process hold one request model per transaction type,
 * the last error text and the last answers. HomeScreen puts a new model into its type's field for
 * each transaction, so a model lasts until the next transaction of that type. The fields start
 * with empty models, so a screen reading one before HomeScreen has run gets an object rather than
 * null.
 */
package com.seltelin.aeps.utils;

import com.seltelin.aeps.data.AadhaarPayDataModel;
import com.seltelin.aeps.data.BalanceEnquiryResponse;
import com.seltelin.aeps.data.BalanceInquiryDataModel;
import com.seltelin.aeps.data.CashDepositDataModel;
import com.seltelin.aeps.data.CashWithdrawalDataModel;
import com.seltelin.aeps.data.FundTransferAdhaarToAccountDataModel;
import com.seltelin.aeps.data.FundTransferAdhaarToAdhaarDataModel;
import com.seltelin.aeps.data.MerchantMasterData;
import com.seltelin.aeps.data.MiniStatementDataModel;
import com.seltelin.aeps.data.TransactionResponse;

import java.util.ArrayList;

/** The transaction in hand: HomeScreen fills a model, FingerPrintScreen sends it, SuccessScreen shows the answer. */
public class Globals {
    public static AadhaarPayDataModel adhaarPayTransactionData = new AadhaarPayDataModel();
    public static CashWithdrawalDataModel cashWithdrawalDataModel = new CashWithdrawalDataModel();
    public static CashDepositDataModel cashDepositDataModel = new CashDepositDataModel();
    public static BalanceInquiryDataModel balanceInquiryDataModel = new BalanceInquiryDataModel();
    public static FundTransferAdhaarToAdhaarDataModel fundTransferAdhaarToAdhaarDataModel = new FundTransferAdhaarToAdhaarDataModel();
    public static FundTransferAdhaarToAccountDataModel fundTransferAdhaarToAccountDataModel = new FundTransferAdhaarToAccountDataModel();
    public static MiniStatementDataModel miniStatementDataModel = new MiniStatementDataModel();
    /**
     * Starts empty; HttpRequest overwrites it on a timeout or a non-200 answer.
     */
    public static String lastErrMsg = "";
    public static TransactionResponse transactionResponseAeps;
    public static BalanceEnquiryResponse balanceEnquiryResponse;
    public static ArrayList<Double> calculatedAmountList = new ArrayList<>();
    public static MerchantMasterData merchantMasterData;
}
