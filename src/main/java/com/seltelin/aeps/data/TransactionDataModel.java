package com.seltelin.aeps.data;

/**
 * What every transaction request carries: the customer's Aadhaar number, bank IIN and mobile
 * number, the amount where money moves, and the captured biometric data.
 */
public class TransactionDataModel {
    public String aadhaarNumber;
    public String iin;
    public String mobileNumber;
    public Double amount;
    private CaptureResponse captureResponse;

    public void setCaptureResponse(CaptureResponse captureResponse) {
        this.captureResponse = captureResponse;
    }
}
