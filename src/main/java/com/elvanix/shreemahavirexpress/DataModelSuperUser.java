/*
 * Holds the replies of the report and list calls as plain properties. A caller stores each reply
 * through its setter, and a screen later reads it back through the matching getter; nothing is
 * checked, parsed or copied in between. Most reports are groups of title, data and total strings
 * that are set and read as a set. Every String starts as "", so a getter called before its setter
 * returns an empty string, not null. The booleans start false.
 */
package com.elvanix.shreemahavirexpress;

/*
* Description: It contains the reports and lists of the head office, R.O. and branch manager screens
*/
public class DataModelSuperUser {
    /**
     * Each list reply is kept as one String, exactly as the caller supplies it. This class never
     * splits or checks it, so its format is fixed only by the code that sets and reads it.
     */
    private String returnZoneListResult = "";
    private String centers = "";
    private String roWiseCenterListResult = "";
    private String returnProductListResult = "";
    /**
     * Title, data and total are stored separately and set by three calls. A reader that runs
     * between those calls can see a new title next to the previous data.
     */
    private String hoBookingSummaryTitle = "";
    private String hoBookingSummaryData = "";
    private String hoBookingSummaryTotal = "";
    /**
     * The weight audit keeps only a title and a data part; it has no total string.
     */
    private String hoWeightAuditTitle = "";
    private String hoWeightAuditData = "";
    /**
     * This is the same title, data and total triple as the booking summary, kept apart from it so
     * that setting one leaves the other as it was.
     */
    private String hoBookTransTitle = "";
    private String hoBookTransData = "";
    private String hoBookTransTotal = "";
    /**
     * This triple pairs with the detail title and data just below it, which have no total of their
     * own.
     */
    private String hoDrsScanSummaryTitle = "";
    private String hoDrsScanSummaryData = "";
    private String hoDrsScanSummaryTotal = "";
    private String hoDrsScanSummaryDetailTitle = "";
    private String hoDrsScanSummaryDetailData = "";
    private String hoMfaxSummaryTitle = "";
    private String hoMfaxSummaryData = "";
    private String hoMfaxSummaryTotal = "";
    private String retrievePartyListResult = "";
    /**
     * The register has both a sub total and a grand total, so four strings make one result,
     * against three for the summaries above.
     */
    private String hoBookRegTitle = "";
    private String hoBookRegData = "";
    private String hoBookRegSubTotal = "";
    private String hoBoookRegGrandTotal = "";
    /**
     * This is the detail triple that goes with the register above. Setting it leaves the register
     * values untouched.
     */
    private String hoBooklRegDetTitle = "";
    private String hoBooklRegDetData = "";
    private String hoBooklRegDetTotal = "";
    private String loadAllCentersResult = "";
    private String retrieveCenterDetailResult = "";
    /**
     * A primitive boolean starts false, so before its setter runs it reads the same as a reported
     * failure.
     */
    private boolean updateCenterStatusResult;
    /**
     * The list of centers for locking and the three lock detail strings are separate properties.
     * The class does not tie a detail to any center in the list.
     */
    private String retrieveCentersForLockResult = "";
    private String hoLockDetailDays = "";
    private String hoLockDetailDaily = "";
    private String hoLockDetailSoftware = "";
    private boolean updateCenterLockDetailResult;
    /**
     * The user list is text, while the two flags beside it are booleans that default to false.
     */
    private String getOtpUserListResult = "";
    private boolean getOtpStatusResult;
    private boolean changeOtpStatusResult;
    /**
     * There are two parallel title, data and total sets. The All variants are separate fields, so
     * setting one set never overwrites the other.
     */
    private String hoBookAnsTitle = "";
    private String hoBookANsData = "";
    private String hoBookAnsTotal = "";
    private String hoBookAnsTitleAll = "";
    private String hoBookANsDataAll = "";
    private String hoBookAnsTotalAll = "";
    /**
     * It is held as a String, so any leading zeros in the supplied value are kept as given.
     */
    private String nextBarcodeNo = "";
    /**
     * Header, data, total and opening balance make one result of four strings, each defaulting to
     * empty.
     */
    private String brMgrHeader = "";
    private String brMgrData = "";
    private String brMgrTotal = "";
    private String brMgrOpenBal = "";

    /**
     * Returns the stored reference itself, which is "" until a setter runs.
     */
    public String getReturnZoneListResult() {
        return returnZoneListResult;
    }

    /**
     * Stores the value as given, with no trim or null check. Passing null makes the getter return
     * null instead of the "" default.
     */
    public void setReturnZoneListResult(String returnZoneListResult) {
        this.returnZoneListResult = returnZoneListResult;
    }

    public String getCenters() {
        return centers;
    }

    public void setCenters(String centers) {
        this.centers = centers;
    }

    /**
     * Returns whatever was set last. Repeated reads give the same reference until the next set.
     */
    public String getRoWiseCenterListResult() {
        return roWiseCenterListResult;
    }

    public void setRoWiseCenterListResult(String roWiseCenterListResult) {
        this.roWiseCenterListResult = roWiseCenterListResult;
    }

    public String getReturnProductListResult() {
        return returnProductListResult;
    }

    public void setReturnProductListResult(String returnProductListResult) {
        this.returnProductListResult = returnProductListResult;
    }

    /**
     * The three booking summary getters are independent. Each returns only what its own setter
     * last stored.
     */
    public String getHoBookingSummaryTitle() {
        return hoBookingSummaryTitle;
    }

    public void setHoBookingSummaryTitle(String hoBookingSummaryTitle) {
        this.hoBookingSummaryTitle = hoBookingSummaryTitle;
    }

    public String getHoBookingSummaryData() {
        return hoBookingSummaryData;
    }

    public void setHoBookingSummaryData(String hoBookingSummaryData) {
        this.hoBookingSummaryData = hoBookingSummaryData;
    }

    /**
     * The total is stored text and is not computed here from the data string.
     */
    public String getHoBookingSummaryTotal() {
        return hoBookingSummaryTotal;
    }

    public void setHoBookingSummaryTotal(String hoBookingSummaryTotal) {
        this.hoBookingSummaryTotal = hoBookingSummaryTotal;
    }

    public String getHoWeightAuditTitle() {
        return hoWeightAuditTitle;
    }

    public void setHoWeightAuditTitle(String hoWeightAuditTitle) {
        this.hoWeightAuditTitle = hoWeightAuditTitle;
    }

    public String getHoWeightAuditData() {
        return hoWeightAuditData;
    }

    public void setHoWeightAuditData(String hoWeightAuditData) {
        this.hoWeightAuditData = hoWeightAuditData;
    }

    public String getHoBookTransTitle() {
        return hoBookTransTitle;
    }

    public void setHoBookTransTitle(String hoBookTransTitle) {
        this.hoBookTransTitle = hoBookTransTitle;
    }

    public String getHoBookTransData() {
        return hoBookTransData;
    }

    public void setHoBookTransData(String hoBookTransData) {
        this.hoBookTransData = hoBookTransData;
    }

    public String getHoBookTransTotal() {
        return hoBookTransTotal;
    }

    public void setHoBookTransTotal(String hoBookTransTotal) {
        this.hoBookTransTotal = hoBookTransTotal;
    }

    public String getHoDrsScanSummaryTitle() {
        return hoDrsScanSummaryTitle;
    }

    public void setHoDrsScanSummaryTitle(String hoDrsScanSummaryTitle) {
        this.hoDrsScanSummaryTitle = hoDrsScanSummaryTitle;
    }

    public String getHoDrsScanSummaryData() {
        return hoDrsScanSummaryData;
    }

    public void setHoDrsScanSummaryData(String hoDrsScanSummaryData) {
        this.hoDrsScanSummaryData = hoDrsScanSummaryData;
    }

    public String getHoDrsScanSummaryTotal() {
        return hoDrsScanSummaryTotal;
    }

    public void setHoDrsScanSummaryTotal(String hoDrsScanSummaryTotal) {
        this.hoDrsScanSummaryTotal = hoDrsScanSummaryTotal;
    }

    public String getHoDrsScanSummaryDetailTitle() {
        return hoDrsScanSummaryDetailTitle;
    }

    public void setHoDrsScanSummaryDetailTitle(String hoDrsScanSummaryDetailTitle) {
        this.hoDrsScanSummaryDetailTitle = hoDrsScanSummaryDetailTitle;
    }

    public String getHoDrsScanSummaryDetailData() {
        return hoDrsScanSummaryDetailData;
    }

    public void setHoDrsScanSummaryDetailData(String hoDrsScanSummaryDetailData) {
        this.hoDrsScanSummaryDetailData = hoDrsScanSummaryDetailData;
    }

    public void setHoMfaxSummaryTitle(String hoMfaxSummaryTitle) {
        this.hoMfaxSummaryTitle = hoMfaxSummaryTitle;
    }

    public void setHoMfaxSummaryData(String hoMfaxSummaryData) {
        this.hoMfaxSummaryData = hoMfaxSummaryData;
    }

    public void setHoMfaxSummaryTotal(String hoMfaxSummaryTotal) {
        this.hoMfaxSummaryTotal = hoMfaxSummaryTotal;
    }

    public String getRetrievePartyListResult() {
        return retrievePartyListResult;
    }

    public void setRetrievePartyListResult(String retrievePartyListResult) {
        this.retrievePartyListResult = retrievePartyListResult;
    }

    /**
     * The register's title, data, sub total and grand total are each read separately. A screen
     * needs all four setters to have run to see one consistent result.
     */
    public String getHoBookRegTitle() {
        return hoBookRegTitle;
    }

    public void setHoBookRegTitle(String hoBookRegTitle) {
        this.hoBookRegTitle = hoBookRegTitle;
    }

    public String getHoBookRegData() {
        return hoBookRegData;
    }

    public void setHoBookRegData(String hoBookRegData) {
        this.hoBookRegData = hoBookRegData;
    }

    public String getHoBookRegSubTotal() {
        return hoBookRegSubTotal;
    }

    public void setHoBookRegSubTotal(String hoBookRegSubTotal) {
        this.hoBookRegSubTotal = hoBookRegSubTotal;
    }

    /**
     * The grand total is separate from the sub total returned above, and neither is derived from
     * the other here.
     */
    public String getHoBoookRegGrandTotal() {
        return hoBoookRegGrandTotal;
    }

    public void setHoBoookRegGrandTotal(String hoBoookRegGrandTotal) {
        this.hoBoookRegGrandTotal = hoBoookRegGrandTotal;
    }

    public String getHoBooklRegDetTitle() {
        return hoBooklRegDetTitle;
    }

    public void setHoBooklRegDetTitle(String hoBooklRegDetTitle) {
        this.hoBooklRegDetTitle = hoBooklRegDetTitle;
    }

    public String getHoBooklRegDetData() {
        return hoBooklRegDetData;
    }

    public void setHoBooklRegDetData(String hoBooklRegDetData) {
        this.hoBooklRegDetData = hoBooklRegDetData;
    }

    public String getHoBooklRegDetTotal() {
        return hoBooklRegDetTotal;
    }

    public void setHoBooklRegDetTotal(String hoBooklRegDetTotal) {
        this.hoBooklRegDetTotal = hoBooklRegDetTotal;
    }

    /**
     * Returns the list text last stored, or "" if none was set.
     */
    public String getLoadAllCentersResult() {
        return loadAllCentersResult;
    }

    public void setLoadAllCentersResult(String loadAllCentersResult) {
        this.loadAllCentersResult = loadAllCentersResult;
    }

    public String getRetrieveCenterDetailResult() {
        return retrieveCenterDetailResult;
    }

    public void setRetrieveCenterDetailResult(String retrieveCenterDetailResult) {
        this.retrieveCenterDetailResult = retrieveCenterDetailResult;
    }

    /**
     * A false result cannot tell a reported failure from an update whose result was never set.
     */
    public boolean getUpdateCenterStatusResult() {
        return updateCenterStatusResult;
    }

    public void setUpdateCenterStatusResult(boolean updateCenterStatusResult) {
        this.updateCenterStatusResult = updateCenterStatusResult;
    }

    public String getRetrieveCentersForLockResult() {
        return retrieveCentersForLockResult;
    }

    public void setRetrieveCentersForLockResult(String retrieveCentersForLockResult) {
        this.retrieveCentersForLockResult = retrieveCentersForLockResult;
    }

    public String getHoLockDetailDays() {
        return hoLockDetailDays;
    }

    public void setHoLockDetailDays(String hoLockDetailDays) {
        this.hoLockDetailDays = hoLockDetailDays;
    }

    public String getHoLockDetailDaily() {
        return hoLockDetailDaily;
    }

    public void setHoLockDetailDaily(String hoLockDetailDaily) {
        this.hoLockDetailDaily = hoLockDetailDaily;
    }

    public String getHoLockDetailSoftware() {
        return hoLockDetailSoftware;
    }

    public void setHoLockDetailSoftware(String hoLockDetailSoftware) {
        this.hoLockDetailSoftware = hoLockDetailSoftware;
    }

    /**
     * This follows the same default-false rule as the status flag above.
     */
    public boolean getUpdateCenterLockDetailResult() {
        return updateCenterLockDetailResult;
    }

    public void setUpdateCenterLockDetailResult(boolean updateCenterLockDetailResult) {
        this.updateCenterLockDetailResult = updateCenterLockDetailResult;
    }

    public String getGetOtpUserListResult() {
        return getOtpUserListResult;
    }

    public void setGetOtpUserListResult(String getOtpUserListResult) {
        this.getOtpUserListResult = getOtpUserListResult;
    }

    /**
     * Reads only the stored flag and does not query any status itself.
     */
    public boolean getGetOtpStatusResult() {
        return getOtpStatusResult;
    }

    public void setGetOtpStatusResult(boolean getOtpStatusResult) {
        this.getOtpStatusResult = getOtpStatusResult;
    }

    public boolean getChangeOtpStatusResult() {
        return changeOtpStatusResult;
    }

    public void setChangeOtpStatusResult(boolean changeOtpStatusResult) {
        this.changeOtpStatusResult = changeOtpStatusResult;
    }

    public void setHoBookAnsTitle(String hoBookAnsTitle) {
        this.hoBookAnsTitle = hoBookAnsTitle;
    }

    public void setHoBookANsData(String hoBookANsData) {
        this.hoBookANsData = hoBookANsData;
    }

    public void setHoBookAnsTotal(String hoBookAnsTotal) {
        this.hoBookAnsTotal = hoBookAnsTotal;
    }

    public void setHoBookAnsTitleAll(String hoBookAnsTitleAll) {
        this.hoBookAnsTitleAll = hoBookAnsTitleAll;
    }

    public void setHoBookANsDataAll(String hoBookANsDataAll) {
        this.hoBookANsDataAll = hoBookANsDataAll;
    }

    public void setHoBookAnsTotalAll(String hoBookAnsTotalAll) {
        this.hoBookAnsTotalAll = hoBookAnsTotalAll;
    }

    /**
     * Returns the value last stored. Nothing here advances or increments it between calls.
     */
    public String getNextBarcodeNo() {
        return nextBarcodeNo;
    }

    public void setNextBarcodeNo(String nextBarcodeNo) {
        this.nextBarcodeNo = nextBarcodeNo;
    }

    /**
     * The four branch result getters read independent fields. Header and data can differ in age if
     * the setters were called at different times.
     */
    public String getBrMgrHeader() {
        return brMgrHeader;
    }

    public void setBrMgrHeader(String brMgrHeader) {
        this.brMgrHeader = brMgrHeader;
    }

    public String getBrMgrData() {
        return brMgrData;
    }

    public void setBrMgrData(String brMgrData) {
        this.brMgrData = brMgrData;
    }

    public String getBrMgrTotal() {
        return brMgrTotal;
    }

    public void setBrMgrTotal(String brMgrTotal) {
        this.brMgrTotal = brMgrTotal;
    }

    /**
     * The opening balance is stored as text, so any arithmetic on it must parse it first.
     */
    public String getBrMgrOpenBal() {
        return brMgrOpenBal;
    }

    public void setBrMgrOpenBal(String brMgrOpenBal) {
        this.brMgrOpenBal = brMgrOpenBal;
    }
}
