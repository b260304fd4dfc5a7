package com.seltelin.aeps.data;

import com.google.gson.Gson;

/** The server's answer to a balance enquiry; status code 10000 is success, 10006 an expired session. */
public class BalanceEnquiryResponse {
    private long statusCode;
    private String message;
    private BalanceInquiryResponseModel data;

    public long getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public BalanceInquiryResponseModel getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
