/*
 * Holds the page size, the two service base URLs and the method names that request classes append
 * to them. Each base ends in a question mark, so parameters after the method start with an
 * ampersand.
 */
package com.evnerel.protocol;

public class ProtocolDef
{
	public static final int PAGE_SIZE = 10;
	
	public static final String TOTLEURI = "http://bussvc.example:8000/bussvc/index.php?";
	public static final String ABSOLUTEURI = "http://rtbus.example:8000/Rtbussvc/index.php?";
	public static final String METHOD_SEARCHLINE = "getlinelist";
	public static final String METHOD_GETLINESTOPS_BYLINEID = "getlinedetail";
	
	public static final String METHOD_SEARCHSTATION = "getstop";
	/**
	 * Station search and a stop's line list share one method name; the requests differ only in
	 * their parameters.
	 */
	public static final String METHOD_GETSTOPLINES_BYSTOPID = "getstop";
	
	public static final String METHOD_BUSSTOP = "realbus";

	public static final String METHOD_SUGGEST = "feedback";
	public static final String METHOD_APPUPDATE = "appupdate";
	public static final String METHOD_SEARCH_NEARBY = "getsrdstop";

}
