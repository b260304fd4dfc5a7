/*
 * Holds one capture's PID block. SplitXML.SplitCaptureResponse fills it field by field, and
 * toString serialises the whole object with Gson. A failed capture fills only errCode and errInfo,
 * leaving every other field null.
 */
package com.seltelin.aeps.data;

import com.google.gson.Gson;

/** The PID data an RD service returns after a capture, with the capturing device's fields. */
public class CaptureResponse {
    /**
     * Most fields have only setters; Gson reads the fields directly, so each set field appears in
     * the JSON and null ones are left out by Gson's default.
     */
    private String errCode, errInfo, iCount, sessionKey, ci, hmac, piddata, pidDatatype;
    private String dpID, rdsID, rdsVer, dc, mi, mc;

    public String getErrInfo() {
        return errInfo;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getHmac() {
        return hmac;
    }

    public String getPiddata() {
        return piddata;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public void setiCount(String iCount) {
        this.iCount = iCount;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public void setPiddata(String piddata) {
        this.piddata = piddata;
    }

    public void setPidDatatype(String pidDatatype) {
        this.pidDatatype = pidDatatype;
    }

    public void setDpID(String dpID) {
        this.dpID = dpID;
    }

    public void setRdsID(String rdsID) {
        this.rdsID = rdsID;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
