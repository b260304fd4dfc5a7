/*
 * A shared string key, ERROR_MSG, whose value equals its name.
 */
package com.seltelin.aeps.utils;

public class Constants {
    public static final String ERROR_MSG = "ERROR_MSG";
}
