/*
 * Data holder filled from XML replies for pickup requests, complaints and greetings. Public String
 * fields start as "", and the complaint flags are "true"/"false" strings that callers compare with
 * equals.
 */
package com.elvanix.shreemahavirexpress;

/*
* Description: It is used to handle data for pickup request and complain
*/
public class DataModelHome {

    //is used for pkp request
    public String pkpRes = "";
    /**
     * Pickup reply text and center data are kept as raw strings as received.
     */
    public String centers = "";

    public String getPkpRes() {
        return pkpRes;
    }

    public void setPkpRes(String pkpRes) {
        this.pkpRes = pkpRes;
    }

    public String getCenters() {
        return centers;
    }

    public void setCenters(String centers) {
        this.centers = centers;
    }

    // is used for complain
    public String isAWbFound = "";
    /**
     * Complaint reply flags and message, read as strings by Complaint to choose which toast to
     * show.
     */
    public String isDelivered = "";
    public String isCompRegistered = "";
    public String CompMsg = "";

    public String getIsAWbFound() {
        return isAWbFound;
    }

    public void setIsAWbFound(String isAWbFound) {
        this.isAWbFound = isAWbFound;
    }

    public String getIsDelivered() {
        return isDelivered;
    }

    public void setIsDelivered(String isDelivered) {
        this.isDelivered = isDelivered;
    }

    public String getIsCompRegistered() {
        return isCompRegistered;
    }

    public void setIsCompRegistered(String isCompRegistered) {
        this.isCompRegistered = isCompRegistered;
    }

    public String getCompMsg() {
        return CompMsg;
    }

    public void setCompMsg(String compMsg) {
        CompMsg = compMsg;
    }

    //it is used for greeting activity
    private String GreetingImg = "";
    /**
     * Greeting image and its start and end dates are all strings; unlike the other fields they are
     * private, so access goes only through the methods.
     */
    private String GreetingStartDate = "";
    private String GreetingEndDate = "";

    public String getGreetingImg() {
        return GreetingImg;
    }

    public void setGreetingImg(String greetingImg) {
        GreetingImg = greetingImg;
    }

    public String getGreetingStartDate() {
        return GreetingStartDate;
    }

    public void setGreetingStartDate(String greetingStartDate) {
        GreetingStartDate = greetingStartDate;
    }

    public String getGreetingEndDate() {
        return GreetingEndDate;
    }

    public void setGreetingEndDate(String greetingEndDate) {
        GreetingEndDate = greetingEndDate;
    }
}
