/*
 * Data holder for network details parsed from XML: a list of strings plus raw list text and tag
 * values. Every field starts non-null: an empty ArrayList or "".
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

/*
* Description: It contains network information
*/
public class DataModelNetwork {

    /**
     * The setter stores the given list reference itself, so changes the caller makes to that list
     * afterwards show up here too.
     */
    public List<String> nwList = new ArrayList<String>();
    public List<String> getNwList() {
        return nwList;
    }
    public void setNwList(List<String> nwList) {
        this.nwList = nwList;
    }

    //List in XML file
    public String strList = "";

    public String getStrList() {
        return strList;
    }

    public void setStrList(String strList) {
        this.strList = strList;
    }

    //XML tag parameters
    public String strType = "";
    /**
     * Tag values for type, RO, parent and satellite point are kept as plain strings, "" until set.
     */
    public String strRO = "";
    public String strParent = "";
    public String strSatellitePoint = "";

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public String getStrRO() {
        return strRO;
    }

    public void setStrRO(String strRO) {
        this.strRO = strRO;
    }

    public String getStrParent() {
        return strParent;
    }

    public void setStrParent(String strParent) {
        this.strParent = strParent;
    }

    public String getStrSatellitePoint() {
        return strSatellitePoint;
    }

    public void setStrSatellitePoint(String strSatellitePoint) {
        this.strSatellitePoint = strSatellitePoint;
    }
}
