/*
 * Wraps a single string returned for a document detail lookup, defaulting to "" when unset.
 */
package com.elvanix.shreemahavirexpress;

/*
* Description:It contains delivery boy information
*/
public class DataModelDboy {

    private String RetrieveDocDetailResult = "";

    public String getRetrieveDocDetailResult() {
        return RetrieveDocDetailResult;
    }

    public void setRetrieveDocDetailResult(String retrieveDocDetailResult) {
        RetrieveDocDetailResult = retrieveDocDetailResult;
    }
}
