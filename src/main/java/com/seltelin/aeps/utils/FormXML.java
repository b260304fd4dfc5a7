package com.seltelin.aeps.utils;

/** Builds the PID options XML sent with an RD service CAPTURE request. */
public class FormXML {
    public String fCount = "", fType = "", format = "", posh = "", timeout = "", wadh = "", env = "";

    public String formCaptureRequestXML() {
        return "<?xml version=\"1.0\"?><PidOptions ver=\"1.0\"><Opts fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" iCount=\"0\" pCount=\"0\" format=\"" + format + "\" pidVer=\"2.0\" timeout=\"" + timeout
                + "\" posh=\"" + posh + "\" env=\"" + env + "\" wadh=\"" + (wadh == null ? "" : wadh)
                + "\" /></PidOptions>";
    }
}
