/*
 * Base class that sets out how one characteristic reports parameter names, queries and errors.
 * Subclasses fill validParmNamesList and validQueryNamesList from their constructors, then look up
 * incoming names in those lists and write any failure text to lastError for getLastError to
 * return. The default handlers do nothing and return 0, and createSubCharacteristic returns null.
 */
package com.symbol.mxmf.csp.intent;

import android.content.pm.PackageManager;

import com.symbol.tool.xmlparser.XmlDoc;

import java.util.ArrayList;

/** Base handler for the parameters, queries and sub-characteristics of a characteristic. */
public class Characteristic
{
	public static final String DSD_VERSION = "7.0";
	public static final String INTENT_MANAGER_TLC = "Intent";
	public static final String EXTRA_MANAGER_TLC = "EXTRA";
	public static final String EXTRA1_MANAGER_TLC = "EXTRA1";
	public static final String EXTRA2_MANAGER_TLC = "EXTRA2";
	public static final String EXTRA3_MANAGER_TLC = "EXTRA3";
	public static final String EXTRA4_MANAGER_TLC = "EXTRA4";
	public static int SUCCESS  = 0;
	public static int ERROR    = -1;
	public static int EXCEPTION = 1;
	
	public String innerCharName;
	public ArrayList<String> validParmNamesList = new ArrayList<String>();
	public ArrayList<String> validQueryNamesList = new ArrayList<String>();
	public String lastError = "ERR_SUCCESS";

	
	/**
	 * Appends without clearing, so a second call adds duplicates, and indexOf then returns only
	 * the first one's position. A null array throws.
	 */
	public void initializeParameterNames  (String[] parmNames) {
		for (int i = 0; i < parmNames.length; i++) {
			validParmNamesList.add(parmNames[i]);
		}
	}
	public void initializeQueryNames  (String[] queryNames) {
		for (int i = 0; i < queryNames.length; i++) {
			validQueryNamesList.add(queryNames[i]);
		}
	}
	
	
	public String  getLastError() {
		return lastError;
	}
	
	public int handleParameter( String ParmName, String ParmValue, XmlDoc returnXmlDoc) throws Exception {
		return 0;
	}
	
	public int handleQuery ( String ParmName, XmlDoc returnXmlDoc) throws PackageManager.NameNotFoundException{
		return 0;
	} 
	
	public Characteristic createSubCharacteristic (String strCharName) {
		return null;
	}
	
}
