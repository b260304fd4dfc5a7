/*
 * Cash deposit request, type 3, with only the common transaction fields.
 */
package com.seltelin.aeps.data;

public class CashDepositDataModel extends TransactionDataModel {
}
