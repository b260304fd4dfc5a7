/*
 * Balance enquiry request, type 4; no amount and no extra fields.
 */
package com.seltelin.aeps.data;

public class BalanceInquiryDataModel extends TransactionDataModel {
}
