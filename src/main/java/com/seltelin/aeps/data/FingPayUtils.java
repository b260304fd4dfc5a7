package com.seltelin.aeps.data;

/**
 * The FingPay service addresses. The base address is the setting fingpay.url (a system
 * property); without it the server on this machine is used.
 */
public class FingPayUtils {

    private static String url(String path) {
        return System.getProperty("fingpay.url", "http://localhost:8085/") + path;
    }

    public static String getAepsTransactionUrl() {
        return url("aadhaarpay");
    }

    public static String getIrisTransUrl() {
        return url("aadhaarpay/iris");
    }

    public static String getCwUrl() {
        return url("cashwithdrawal");
    }

    public static String getCdUrl() {
        return url("cashdeposit");
    }

    public static String getBeUrl() {
        return url("balanceenquiry");
    }

    public static String getFtAdhUrl() {
        return url("fundtransfer/aadhaar");
    }

    public static String getFtAccUrl() {
        return url("fundtransfer/account");
    }

    public static String getMiniStatementUrl() {
        return url("ministatement");
    }
}
