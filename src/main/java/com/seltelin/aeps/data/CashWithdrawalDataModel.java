/*
 * Cash withdrawal request, type 2, with only the common transaction fields.
 */
package com.seltelin.aeps.data;

public class CashWithdrawalDataModel extends TransactionDataModel {
}
