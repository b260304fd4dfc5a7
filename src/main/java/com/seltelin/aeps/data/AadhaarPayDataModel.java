/*
 * Aadhaar pay request, type 1, with only the common transaction fields.
 */
package com.seltelin.aeps.data;

public class AadhaarPayDataModel extends TransactionDataModel {
}
