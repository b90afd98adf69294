/*
 * Plain data holder with public fields and getters and setters for three screens' server text
 * (booking register, bill register and ledger) plus a change password reply. Every String field
 * starts as "", so a field the parser never sets reads as empty rather than null.
 */
package com.elvanix.shreemahavirexpress;

/*
* Description: It contains Client Account Ledger, Bill Register and change password data
*/
public class DataModelC {

    //Booking Register
    public String CAccBookHeader = "";
    /**
     * Booking register header, rows and summary are each kept as a single string as received, not
     * split into records.
     */
    public String CAccBookData = "";
    public String CAccBookSummary = "";

    public String getCAccBookHeader() {
        return CAccBookHeader;
    }

    public void setCAccBookHeader(String CAccBookHeader) {
        this.CAccBookHeader = CAccBookHeader;
    }

    public String getCAccBookData() {
        return CAccBookData;
    }

    public void setCAccBookData(String CAccBookData) {
        this.CAccBookData = CAccBookData;
    }

    public String getCAccBookSummary() {
        return CAccBookSummary;
    }

    public void setCAccBookSummary(String CAccBookSummary) {
        this.CAccBookSummary = CAccBookSummary;
    }

    //Bill Register
    public String CBillRegHeader = "";
    /**
     * Bill register fields follow the same header, data and summary layout as the booking register
     * fields.
     */
    public String CBillRegData = "";
    public String CBillRegSummary = "";

    public String getCBillRegHeader() {
        return CBillRegHeader;
    }

    public void setCBillRegHeader(String CBillRegHeader) {
        this.CBillRegHeader = CBillRegHeader;
    }

    public String getCBillRegData() {
        return CBillRegData;
    }

    public void setCBillRegData(String CBillRegData) {
        this.CBillRegData = CBillRegData;
    }

    public String getCBillRegSummary() {
        return CBillRegSummary;
    }

    public void setCBillRegSummary(String CBillRegSummary) {
        this.CBillRegSummary = CBillRegSummary;
    }

    //Ledger
    public Boolean isHaveOpeningBal = false;
    /**
     * Opening debit and credit stay as strings; isHaveOpeningBal, a boxed Boolean starting as
     * false, says whether they apply.
     */
    public String CLdgrOpDebit = "";
    public String CLdgrOpCredit = "";
    public String CLdgrHeader = "";
    public String CLdgrData = "";
    public String CLdgrSummary = "";

    /**
     * The getter and setter drop the "is" prefix of the field name, so bean-style code sees the
     * property as haveOpeningBal.
     */
    public Boolean getHaveOpeningBal() {
        return isHaveOpeningBal;
    }

    public void setHaveOpeningBal(Boolean haveOpeningBal) {
        isHaveOpeningBal = haveOpeningBal;
    }

    public String getCLdgrOpDebit() {
        return CLdgrOpDebit;
    }

    public void setCLdgrOpDebit(String CLdgrOpDebit) {
        this.CLdgrOpDebit = CLdgrOpDebit;
    }

    public String getCLdgrOpCredit() {
        return CLdgrOpCredit;
    }

    public void setCLdgrOpCredit(String CLdgrOpCredit) {
        this.CLdgrOpCredit = CLdgrOpCredit;
    }

    public String getCLdgrHeader() {
        return CLdgrHeader;
    }

    public void setCLdgrHeader(String CLdgrHeader) {
        this.CLdgrHeader = CLdgrHeader;
    }

    public String getCLdgrData() {
        return CLdgrData;
    }

    public void setCLdgrData(String CLdgrData) {
        this.CLdgrData = CLdgrData;
    }

    public String getCLdgrSummary() {
        return CLdgrSummary;
    }

    public void setCLdgrSummary(String CLdgrSummary) {
        this.CLdgrSummary = CLdgrSummary;
    }

    //Change Password
    public String chngPassMsg = "";

    /**
     * Holds the server's reply text for a password change request.
     */
    public String getChngPassMsg() {
        return chngPassMsg;
    }

    public void setChngPassMsg(String chngPassMsg) {
        this.chngPassMsg = chngPassMsg;
    }
}
