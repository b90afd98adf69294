/*
 * Maps XML replies from many report, center, OTP and barcode calls onto DataModelSuperUser objects
 * gathered in list. A SAX parser drives it. startDocument creates list, and startElement replaces
 * builder and opens a new obj at any listed container element. characters appends text to builder.
 * endElement either adds obj to list when a container closes or copies builder's text into one
 * setter chosen by tag name. Field tags of every reply go through the same obj, so which setters
 * are filled depends on the reply parsed.
 */
package com.elvanix.shreemahavirexpress;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance keeps per-parse state in its fields, and startDocument replaces list, so a caller
 * must read list before reusing the handler for another document.
 */
public class XmlParserSuperUser extends DefaultHandler {
	/**
	 * Holds the text seen since the last start tag; it is replaced, not cleared, at each
	 * startElement.
	 */
	StringBuilder builder;
	/**
	 * Null until startDocument runs, then a new list for each document, so entries from an earlier
	 * parse are dropped.
	 */
	List<DataModelSuperUser> list=null;
	/**
	 * The object being filled; after its container closes it still points at the object already
	 * added to list.
	 */
	DataModelSuperUser obj=null;
	
	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<DataModelSuperUser>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh buffer per element means that at a leaf's end tag builder holds just that leaf's
		// text, even when characters delivers it in several chunks.
		builder=new StringBuilder();
		// These names must match the list in endElement: a name only here opens objects that are
		// never added, and a name only there adds obj again, or adds null if no container has
		// opened yet.
		if (localName.equals("ReturnZoneListResponse") ||
				localName.equals("RetreiveCentersResult") ||
				localName.equals("RoWiseCenterListResponse") ||
				localName.equals("ReturnProductListResponse") ||
				localName.equals("RptHoBookingAnalysisResult") ||
				localName.equals("RptRoBookingAnalysisResult") ||
				localName.equals("RptHoDrsScanSummaryResult") ||
				localName.equals("RptHoDrsScanSummaryDetailResult") ||
				localName.equals("RptHoMfaxSummaryDetailResult") ||
				localName.equals("RptHoWeightAuditRegisterResult") ||
				localName.equals("RetrievePartyListResponse") || 
				localName.equals("RptHoBookingRegisterResult") || 
				localName.equals("RptHoBookingRegisterDetailResult") || 
				localName.equals("LoadAllCentersResponse") || 
				localName.equals("RetrieveCenterDetailResponse") || 
				localName.equals("UpdateCenterStatusResponse") || 
				localName.equals("RetrieveCentersForLockResponse") ||
				localName.equals("RetrieveCenterLockDetailResult") ||
				localName.equals("UpdateCenterLockDetailResponse") ||
				localName.equals("RptHoBookingSummaryAllResult") ||
				localName.equals("getOtpUserListResponse") ||
				localName.equals("getOtpStatusResponse") ||
				localName.equals("ChangeOtpStatusResponse") ||
				localName.equals("RptHoBookAnsResult") ||
				localName.equals("RptHoBookAnsAllResult") ||
				localName.equals("RptHoBookWeightAuditResult") ||
				localName.equals("RptHoBookTransAuditDetailResult") ||
				localName.equals("RptHoBookTransAuditResult") ||
				localName.equals("GetNextBarcodeNoResponse") ||
				localName.equals("ValidateBarcodeEntryResponse") ||
				localName.equals("AddNewBarcodeEntryResponse") ||	
				localName.equals("BrBookingRegisterResult") ||
				localName.equals("BrBookingRegisterDetailResult") ||	
				localName.equals("BrDailyCollectionReportResult") ||
				localName.equals("BrDrsScanPendingResult") ||
				localName.equals("BrPartyLedgerResult") ||
				localName.equals("BrPartyWiseOutStandingInvOnlyResult") ||
				localName.equals("BrPartyWiseOutStandingInvPaymentResult")	
				) {
			// Each container gets its own object, so a reply holding several containers yields
			// several list entries in document order.
			obj=new DataModelSuperUser();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Container names are tested first, so a container's own closing never reaches a field
		// setter; the other branches each test a distinct name, so their order does not matter.
		if (localName.equals("ReturnZoneListResponse") ||
			localName.equals("RetreiveCentersResult") || 
			localName.equals("RoWiseCenterListResponse") ||
			localName.equals("ReturnProductListResponse") ||
			localName.equals("RptHoBookingAnalysisResult") ||
			localName.equals("RptRoBookingAnalysisResult") ||
			localName.equals("RptHoDrsScanSummaryResult") ||
			localName.equals("RptHoDrsScanSummaryDetailResult") ||
			localName.equals("RptHoMfaxSummaryDetailResult") ||
			localName.equals("RptHoWeightAuditRegisterResult") ||
			localName.equals("RetrievePartyListResponse") || 
			localName.equals("RptHoBookingRegisterResult") || 
			localName.equals("RptHoBookingRegisterDetailResult") || 
			localName.equals("LoadAllCentersResponse") ||
			localName.equals("RetrieveCenterDetailResponse") ||
			localName.equals("UpdateCenterStatusResponse") ||
			localName.equals("RetrieveCentersForLockResponse") ||
			localName.equals("RetrieveCenterLockDetailResult") ||
			localName.equals("UpdateCenterLockDetailResponse") ||
			localName.equals("RptHoBookingSummaryAllResult") ||
			localName.equals("getOtpUserListResponse") ||
			localName.equals("getOtpStatusResponse") ||
			localName.equals("ChangeOtpStatusResponse") ||
			localName.equals("RptHoBookAnsResult") ||
			localName.equals("RptHoBookAnsAllResult") ||
			localName.equals("RptHoBookWeightAuditResult") ||
			localName.equals("RptHoBookTransAuditDetailResult") ||
			localName.equals("RptHoBookTransAuditResult") ||
			localName.equals("GetNextBarcodeNoResponse") ||
			localName.equals("ValidateBarcodeEntryResponse")	|| 
			localName.equals("AddNewBarcodeEntryResponse")	||
			localName.equals("BrBookingRegisterResult") ||
			localName.equals("BrBookingRegisterDetailResult") ||	
			localName.equals("BrDailyCollectionReportResult") ||
			localName.equals("BrDrsScanPendingResult") ||
			localName.equals("BrPartyLedgerResult") ||
			localName.equals("BrPartyWiseOutStandingInvOnlyResult") ||
			localName.equals("BrPartyWiseOutStandingInvPaymentResult")) {
			// Adds the object itself at close; field tags that close after this point, before
			// another container opens, still write into that same object already in list.
			list.add(obj);
		}
		else if (localName.equals("ReturnZoneListResult")) {
			// Field tags are expected inside a container; if one closes before any container has
			// opened, obj is null and the setter call throws a NullPointerException.
			obj.setReturnZoneListResult(builder.toString());
		}
		else if (localName.equals("centers")) {
			obj.setCenters(builder.toString());
		} 
		else if (localName.equals("RoWiseCenterListResult")) {
			obj.setRoWiseCenterListResult(builder.toString());
		}
		else if (localName.equals("ReturnProductListResult")) {
			obj.setReturnProductListResult(builder.toString());
		}
		else if (localName.equals("HoBookingAnalysisTitle")) {
			// The HoBookingAnalysis tags are stored through the HoBookingSummary setters, so both
			// booking analysis results read back from those fields.
			obj.setHoBookingSummaryTitle(builder.toString());
		}
		else if (localName.equals("HoBookingAnalysisData")) {
			obj.setHoBookingSummaryData(builder.toString());
		}
		else if (localName.equals("HoBookingAnalysisTotal")) {
			obj.setHoBookingSummaryTotal(builder.toString());
		}
		else if (localName.equals("HoWeightAuditTitle")) {
			obj.setHoWeightAuditTitle(builder.toString());
		}
		else if (localName.equals("HoWeightAuditData")) {
			obj.setHoWeightAuditData(builder.toString());
		}
		else if (localName.equals("HoBookTransTitle")) {
			obj.setHoBookTransTitle(builder.toString());
		}
		else if (localName.equals("HoBookTransData")) {
			obj.setHoBookTransData(builder.toString());
		}
		else if (localName.equals("HoBookTransTotal")) {
			obj.setHoBookTransTotal(builder.toString());
		}
		else if (localName.equals("HoDrsScanSummaryTitle")) {
			obj.setHoDrsScanSummaryTitle(builder.toString());
		}
		else if (localName.equals("HoDrsScanSummaryData")) {
			obj.setHoDrsScanSummaryData(builder.toString());
		}
		else if (localName.equals("HoDrsScanSummaryTotal")) {
			obj.setHoDrsScanSummaryTotal(builder.toString());
		}
		else if (localName.equals("HoDrsScanSummaryDetailTitle")) {
			obj.setHoDrsScanSummaryDetailTitle(builder.toString());
		}
		else if (localName.equals("HoDrsScanSummaryDetailData")) {
			obj.setHoDrsScanSummaryDetailData(builder.toString());
		}
		else if (localName.equals("HoMfaxSummaryTitle")) {
			obj.setHoMfaxSummaryTitle(builder.toString());
		}
		else if (localName.equals("HoMfaxSummaryData")) {
			obj.setHoMfaxSummaryData(builder.toString());
		}
		else if (localName.equals("HoMfaxSummaryTotal")) {
			obj.setHoMfaxSummaryTotal(builder.toString());
		}
		else if (localName.equals("RetrievePartyListResult")) {
			obj.setRetrievePartyListResult(builder.toString());
		}
		else if (localName.equals("HoBookRegTitle")) {
			obj.setHoBookRegTitle(builder.toString());
		}
		else if (localName.equals("HoBookRegData")) {
			obj.setHoBookRegData(builder.toString());
		}
		else if (localName.equals("HoBookRegSubTotal")) {
			obj.setHoBookRegSubTotal(builder.toString());
		}
		else if (localName.equals("HoBoookRegGrandTotal")) {
			obj.setHoBoookRegGrandTotal(builder.toString());
		}
		else if (localName.equals("HoBooklRegDetTitle")) {
			obj.setHoBooklRegDetTitle(builder.toString());
		}
		else if (localName.equals("HoBooklRegDetData")) {
			obj.setHoBooklRegDetData(builder.toString());
		}
		else if (localName.equals("HoBooklRegDetTotal")) {
			obj.setHoBooklRegDetTotal(builder.toString());
		}
		else if (localName.equals("LoadAllCentersResult")) {
			obj.setLoadAllCentersResult(builder.toString());
		}
		else if (localName.equals("RetrieveCenterDetailResult")) {
			obj.setRetrieveCenterDetailResult(builder.toString());
		}
		else if (localName.equals("UpdateCenterStatusResult")) {
			// Boolean.parseBoolean yields true only for the text true in any letter case; empty
			// text or any other value, such as 1, gives false.
			obj.setUpdateCenterStatusResult(Boolean.parseBoolean(builder.toString()));
		}
		else if (localName.equals("RetrieveCentersForLockResult")) {
			obj.setRetrieveCentersForLockResult(builder.toString());
		}
		else if (localName.equals("HoLockDetailDays")) {
			obj.setHoLockDetailDays(builder.toString());
		}
		else if (localName.equals("HoLockDetailDaily")) {
			obj.setHoLockDetailDaily(builder.toString());
		}
		else if (localName.equals("HoLockDetailSoftware")) {
			obj.setHoLockDetailSoftware(builder.toString());
		}
		else if (localName.equals("UpdateCenterLockDetailResult")) {
			// Same rule as the other flags: only the text true, in any case, sets the result to
			// true, so an empty element reads as false.
			obj.setUpdateCenterLockDetailResult(Boolean.parseBoolean(builder.toString()));
		}
		else if (localName.equals("getOtpUserListResult")) {
			obj.setGetOtpUserListResult(builder.toString());
		}
		else if (localName.equals("getOtpStatusResult")) {
			obj.setGetOtpStatusResult(Boolean.parseBoolean(builder.toString()));
		}
		else if (localName.equals("ChangeOtpStatusResult")) {
			obj.setChangeOtpStatusResult(Boolean.parseBoolean(builder.toString()));
		}
		else if (localName.equals("HoBookAnsTitle")) {
			obj.setHoBookAnsTitle(builder.toString());
		}
		else if (localName.equals("HoBookANsData")) {
			// HoBookANsData and HoBookANsDataAll keep their capital N; matching is exact and
			// case-sensitive, so a tag spelled HoBookAnsData would not be stored.
			obj.setHoBookANsData(builder.toString());
		}
		else if (localName.equals("HoBookAnsTotal")) {
			obj.setHoBookAnsTotal(builder.toString());
		}
		else if (localName.equals("HoBookAnsTitleAll")) {
			obj.setHoBookAnsTitleAll(builder.toString());
		}
		else if (localName.equals("HoBookANsDataAll")) {
			obj.setHoBookANsDataAll(builder.toString());
		}
		else if (localName.equals("HoBookAnsTotalAll")) {
			obj.setHoBookAnsTotalAll(builder.toString());
		}
		else if (localName.equals("GetNextBarcodeNoResult")) {
			// The three barcode replies all store their text through setNextBarcodeNo, so callers
			// read the same field whichever call produced it.
			obj.setNextBarcodeNo(builder.toString());
		}
		else if (localName.equals("ValidateBarcodeEntryResult")) {
			obj.setNextBarcodeNo(builder.toString());
		}
		else if (localName.equals("AddNewBarcodeEntryResult")) {
			obj.setNextBarcodeNo(builder.toString());
		}
		else if (localName.equals("BranchRptHeader")) {
			// The BranchRpt tags are shared by every Br report container, and each is stored in
			// the BrMgr fields of the open object.
			obj.setBrMgrHeader(builder.toString());
		}
		else if (localName.equals("BranchRptData")) {
			obj.setBrMgrData(builder.toString());
		}
		else if (localName.equals("BranchRptTotal")) {
			obj.setBrMgrTotal(builder.toString());
		}
		else if (localName.equals("BranchRptOpenBal")) {
			obj.setBrMgrOpenBal(builder.toString());
		}		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tmpString=new String(ch, start, length);
		// SAX may split one text node across several calls, so chunks are appended rather than
		// assigned.
		builder.append(tmpString);
	}
}
