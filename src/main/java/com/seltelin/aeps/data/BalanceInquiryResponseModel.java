/*
 * The data part of a balance answer, filled by Gson; TransactionPrintModel extends it with receipt
 * fields.
 */
package com.seltelin.aeps.data;

public class BalanceInquiryResponseModel {
    private double balanceAmount;
    private String bankRRN;

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }
}
