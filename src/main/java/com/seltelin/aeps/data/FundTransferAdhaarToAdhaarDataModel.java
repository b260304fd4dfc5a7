/*
 * Aadhaar to Aadhaar transfer, type 5, adding the beneficiary's Aadhaar number and IIN.
 */
package com.seltelin.aeps.data;

public class FundTransferAdhaarToAdhaarDataModel extends TransactionDataModel {
    public String beneficiaryAadhaarNumber;
    public String beneficiaryIin;
}
