/*
 * Aadhaar to account transfer, type 6, adding the target account number and IFSC.
 */
package com.seltelin.aeps.data;

public class FundTransferAdhaarToAccountDataModel extends TransactionDataModel {
    public String accountNumber;
    public String ifsc;
}
