/*
 * As a BalanceInquiryResponseModel, a transaction answer also carries the balance and bank RRN.
 * Gson fills every field from the data part of a TransactionResponse; there are no setters.
 */
package com.seltelin.aeps.data;

/** The receipt fields of a transaction's answer. */
public class TransactionPrintModel extends BalanceInquiryResponseModel {
    private String terminalId, requestTransactionTime, transactionType, transactionStatus;
    private double transactionAmount;

    public String getTerminalId() {
        return terminalId;
    }

    public String getRequestTransactionTime() {
        return requestTransactionTime;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
