/*
 * Parses RD service replies with the platform DOM parser and copies attributes and text into the
 * data classes. Each public method runs inside one try, so a parse error or a missing element ends
 * in a logged error and null. A missing attribute does not fail, because getAttribute returns an
 * empty string for it. In a capture reply, the Resp element decides what follows. A nonzero
 * errCode stops after the error fields. A zero errCode needs Skey, Hmac, Data and DeviceInfo all
 * present.
 */
package com.seltelin.aeps.utils;

import com.seltelin.aeps.data.CaptureResponse;
import com.seltelin.aeps.data.DeviceInfo;
import com.seltelin.aeps.data.RDServiceInfo;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the XML an RD service returns. Each method gives null for XML it cannot read. */
public class SplitXML {

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Accepts the element as the root itself or as the first descendant with that tag. When there
     * is none, item(0) is null and the caller's next call on it throws.
     */
    private static Element child(Element root, String tag) {
        return root.getTagName().equals(tag) ? root : (Element) root.getElementsByTagName(tag).item(0);
    }

    /**
     * A root that is itself RDService, as in the test, is read directly.
     */
    public RDServiceInfo SplitRDServiceInfo(String xml) {
        try {
            Element element = child(parse(xml), "RDService");
            RDServiceInfo rdServiceInfo = new RDServiceInfo();
            rdServiceInfo.status = element.getAttribute("status");
            rdServiceInfo.info = element.getAttribute("info");
            return rdServiceInfo;
        } catch (Exception e) {
            Utils.logE(e.toString());
            return null;
        }
    }

    /**
     * Gives null when no DeviceInfo element exists, as for a lone <Other/> root.
     */
    public DeviceInfo SplitDeviceInfo(String xml) {
        try {
            return deviceInfo(parse(xml));
        } catch (Exception e) {
            Utils.logE(e.toString());
            return null;
        }
    }

    private static DeviceInfo deviceInfo(Element root) {
        Element element = child(root, "DeviceInfo");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.dpId = element.getAttribute("dpId");
        deviceInfo.rdsId = element.getAttribute("rdsId");
        deviceInfo.rdsVer = element.getAttribute("rdsVer");
        deviceInfo.dc = element.getAttribute("dc");
        deviceInfo.mi = element.getAttribute("mi");
        deviceInfo.mc = element.getAttribute("mc");
        return deviceInfo;
    }

    /** A failed capture (errCode other than 0) gives only the error code and info. */
    public CaptureResponse SplitCaptureResponse(String xml) {
        try {
            Element root = parse(xml);
            Element resp = child(root, "Resp");
            CaptureResponse captureResponse = new CaptureResponse();
            captureResponse.setErrCode(resp.getAttribute("errCode"));
            captureResponse.setErrInfo(resp.getAttribute("errInfo"));
            // errCode is compared as text, so "0" passes, while "00" or a missing attribute (read
            // as "") counts as failure.
            if (!resp.getAttribute("errCode").equals("0"))
                return captureResponse;
            // Skey's text is the session key and its ci attribute goes with it; a missing Skey
            // throws here, so the whole reply gives null.
            Element skey = child(root, "Skey");
            captureResponse.setSessionKey(skey.getTextContent());
            captureResponse.setCi(skey.getAttribute("ci"));
            captureResponse.setHmac(child(root, "Hmac").getTextContent());
            Element data = child(root, "Data");
            captureResponse.setPiddata(data.getTextContent());
            captureResponse.setPidDatatype(data.getAttribute("type"));
            // The device fields are copied one by one from a DeviceInfo read off the same root.
            DeviceInfo deviceInfo = deviceInfo(root);
            captureResponse.setDpID(deviceInfo.dpId);
            captureResponse.setRdsID(deviceInfo.rdsId);
            captureResponse.setRdsVer(deviceInfo.rdsVer);
            captureResponse.setDc(deviceInfo.dc);
            captureResponse.setMi(deviceInfo.mi);
            captureResponse.setMc(deviceInfo.mc);
            return captureResponse;
        } catch (Exception e) {
            Utils.logE(e.toString());
            return null;
        }
    }
}
