/*
 * Mini statement request, type 7; no amount and no extra fields.
 */
package com.seltelin.aeps.data;

public class MiniStatementDataModel extends TransactionDataModel {
}
