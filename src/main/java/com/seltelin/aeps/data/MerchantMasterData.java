package com.seltelin.aeps.data;

/** The merchant's details held as JSON under MERCHANT_DATA, printed at the receipt's head. */
public class MerchantMasterData {
    private String merchantName, merchantAddress1;

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantAddress1() {
        return merchantAddress1;
    }
}
