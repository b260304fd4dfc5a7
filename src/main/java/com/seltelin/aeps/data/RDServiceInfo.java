package com.seltelin.aeps.data;

/** The RDService block of an RD service's INFO reply; status is READY or NOTREADY. */
public class RDServiceInfo {
    public String status, info;

    @Override
    public String toString() {
        return "RDService status=" + status + " info=" + info;
    }
}
