/*
 * Gson fills the fields from the JSON stored under AUTH_CONSTANT_DATA, matching its key names, and
 * there are no setters. The test shows fingerpos being sent as the posh option.
 */
package com.seltelin.aeps.data;

/** Capture settings held as JSON under AUTH_CONSTANT_DATA. */
public class AuthConstantData {
    private String fCount, fType, format, fingerpos, timeout, env, wadh;

    public String getfCount() {
        return fCount;
    }

    public String getfType() {
        return fType;
    }

    public String getFormat() {
        return format;
    }

    public String getFingerpos() {
        return fingerpos;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getEnv() {
        return env;
    }

    public String getWadh() {
        return wadh;
    }
}
