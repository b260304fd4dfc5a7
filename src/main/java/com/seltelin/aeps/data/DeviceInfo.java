package com.seltelin.aeps.data;

import com.google.gson.Gson;

/** The DeviceInfo block of an RD service: provider, service and model ids, certificate. */
public class DeviceInfo {
    public String dpId, rdsId, rdsVer, dc, mi, mc;

    public String getDpId() {
        return dpId;
    }

    public String getRdsId() {
        return rdsId;
    }

    public String getRdsVer() {
        return rdsVer;
    }

    public String getDc() {
        return dc;
    }

    public String getMi() {
        return mi;
    }

    public String getMc() {
        return mc;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
