/*
 * Carries the fields of one tracking reply as plain properties. A caller fills them through the
 * setters, and a screen reads the ones it needs back through the getters, with no logic in
 * between.
 */
package com.elvanix.shreemahavirexpress;

/**
 * One FetchTrackingData or FetchTrackingDataFull reply; fields not in the reply stay "" or false.
 */
public class DataModelTracking {
    /**
     * Several fields share one declaration, but each has its own initializer, so every one starts
     * non-null.
     */
    private String docNo = "", docBookingData = "", docStatus = "", docTrackingData = "", docDrsData = "";
    /**
     * The center name, address lines and phone numbers are held as separate Strings. No address is
     * joined or formatted here.
     */
    private String lastCenter = "", address1 = "", address2 = "", address3 = "";
    private String centerPhone1 = "", centerPhone2 = "", mobileNo = "", mgrPhNo = "";
    /**
     * The F-suffixed fields sit beside the basic ones, so filling one set leaves the other set as
     * it was.
     */
    private String docBookingDataF = "", docStatusF = "", docTrackFTitle = "", docTrackingDataF = "";
    private String docDeliveryFTitle = "", docDeliveryDetailF = "";
    private boolean recordFoundF, digitalSignFound;

    public String getDocNo() { return docNo; }
    public void setDocNo(String docNo) { this.docNo = docNo; }
    public String getDocBookingData() { return docBookingData; }
    public void setDocBookingData(String docBookingData) { this.docBookingData = docBookingData; }
    public String getDocStatus() { return docStatus; }
    public void setDocStatus(String docStatus) { this.docStatus = docStatus; }
    public String getDocTrackingData() { return docTrackingData; }
    public void setDocTrackingData(String docTrackingData) { this.docTrackingData = docTrackingData; }
    public String getDocDrsData() { return docDrsData; }
    public void setDocDrsData(String docDrsData) { this.docDrsData = docDrsData; }
    public void setLastCenter(String lastCenter) { this.lastCenter = lastCenter; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public void setAddress3(String address3) { this.address3 = address3; }
    public void setCenterPhone1(String centerPhone1) { this.centerPhone1 = centerPhone1; }
    public void setCenterPhone2(String centerPhone2) { this.centerPhone2 = centerPhone2; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
    public void setMgrPhNo(String mgrPhNo) { this.mgrPhNo = mgrPhNo; }
    public void setRecordFoundF(boolean recordFoundF) { this.recordFoundF = recordFoundF; }
    public String getDocBookingDataF() { return docBookingDataF; }
    public void setDocBookingDataF(String docBookingDataF) { this.docBookingDataF = docBookingDataF; }
    public String getDocStatusF() { return docStatusF; }
    public void setDocStatusF(String docStatusF) { this.docStatusF = docStatusF; }
    public String getDocTrackFTitle() { return docTrackFTitle; }
    public void setDocTrackFTitle(String docTrackFTitle) { this.docTrackFTitle = docTrackFTitle; }
    public String getDocTrackingDataF() { return docTrackingDataF; }
    public void setDocTrackingDataF(String docTrackingDataF) { this.docTrackingDataF = docTrackingDataF; }
    public String getDocDeliveryFTitle() { return docDeliveryFTitle; }
    public void setDocDeliveryFTitle(String docDeliveryFTitle) { this.docDeliveryFTitle = docDeliveryFTitle; }
    public String getDocDeliveryDetailF() { return docDeliveryDetailF; }
    public void setDocDeliveryDetailF(String docDeliveryDetailF) { this.docDeliveryDetailF = docDeliveryDetailF; }
    /**
     * Reads only the stored flag and does not look for a signature file.
     */
    public boolean getDigitalSignFound() { return digitalSignFound; }
    public void setDigitalSignFound(boolean digitalSignFound) { this.digitalSignFound = digitalSignFound; }
}
