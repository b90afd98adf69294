/*
 * Holds the signed-in user's identity and the results of later service calls as plain properties.
 * Each field is set by the caller and read back unchanged. Strings start as "", the boxed ids
 * start at 0 and the booleans start false.
 */
package com.elvanix.shreemahavirexpress;

/*
* Description: It contains the signed-in user's detail and the replies of the version, OTP and upload calls
*/
public class DataModelUserDetail {
    /**
     * The ids are boxed Integers starting at 0. A setter given null stores null, and unboxing that
     * value later throws a NullPointerException.
     */
    private Integer intEntryId = 0;
    private Integer intCenterId = 0;
    private Integer intReference = 0;
    private String strUserName = "";
    private String strPassword = "";
    private String strDesignation = "";
    private String strAccessPattern = "";
    private String strUserAcptNew = "";
    private String strRocenter = "";
    /**
     * Mobile number and OTP data are plain Strings. Nothing here ties one to the other or checks
     * either.
     */
    private String mobileNo = "";
    private String otpData = "";
    /**
     * Each list arrives as one String and is stored without being split.
     */
    private String areaList = "";
    private String delNotesList = "";
    private String productList = "";
    private String centerList = "";
    /**
     * Defaults to false, so an unset reply reads as no update.
     */
    private boolean appUpdate;
    private String strWgtFlag = "";
    private String strAmtFlag = "";
    /**
     * The image is held as a String, not as bytes or a bitmap.
     */
    private String strImage = "";
    private String strStatus = "";
    /**
     * Both upload flags start false until their setters run.
     */
    private boolean isDigSignDocUpload;
    private boolean isDrsUpload;

    /**
     * Returns the boxed value. It is 0 until set, and null if null was set.
     */
    public Integer getIntEntryId() {
        return intEntryId;
    }

    public void setIntEntryId(Integer intEntryId) {
        this.intEntryId = intEntryId;
    }

    public Integer getIntCenterId() {
        return intCenterId;
    }

    public void setIntCenterId(Integer intCenterId) {
        this.intCenterId = intCenterId;
    }

    public Integer getIntReference() {
        return intReference;
    }

    public void setIntReference(Integer intReference) {
        this.intReference = intReference;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrDesignation() {
        return strDesignation;
    }

    public void setStrDesignation(String strDesignation) {
        this.strDesignation = strDesignation;
    }

    public String getStrAccessPattern() {
        return strAccessPattern;
    }

    public void setStrAccessPattern(String strAccessPattern) {
        this.strAccessPattern = strAccessPattern;
    }

    public void setStrUserAcptNew(String strUserAcptNew) {
        this.strUserAcptNew = strUserAcptNew;
    }

    public String getStrRocenter() {
        return strRocenter;
    }

    public void setStrRocenter(String strRocenter) {
        this.strRocenter = strRocenter;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getOtpData() {
        return otpData;
    }

    public void setOtpData(String otpData) {
        this.otpData = otpData;
    }

    public String getAreaList() {
        return areaList;
    }

    public void setAreaList(String areaList) {
        this.areaList = areaList;
    }

    public String getDelNotesList() {
        return delNotesList;
    }

    public void setDelNotesList(String delNotesList) {
        this.delNotesList = delNotesList;
    }

    public String getProductList() {
        return productList;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }

    public void setCenterList(String centerList) {
        this.centerList = centerList;
    }

    /**
     * Reads only the stored flag and compares no versions itself.
     */
    public boolean getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(boolean appUpdate) {
        this.appUpdate = appUpdate;
    }

    public String getStrWgtFlag() {
        return strWgtFlag;
    }

    public String getStrAmtFlag() {
        return strAmtFlag;
    }

    public String getStrImage() {
        return strImage;
    }

    public void setStrImage(String strImage) {
        this.strImage = strImage;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    /**
     * Returns false until the setter has stored a result.
     */
    public boolean getIsDigSignDocUpload() {
        return isDigSignDocUpload;
    }

    public void setIsDigSignDocUpload(boolean isDigSignDocUpload) {
        this.isDigSignDocUpload = isDigSignDocUpload;
    }

    public void setIsDrsUpload(boolean isDrsUpload) {
        this.isDrsUpload = isDrsUpload;
    }
}
