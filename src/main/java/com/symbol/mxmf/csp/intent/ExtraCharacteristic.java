/*
 * Builds extras on a parent Intent from a stream of separate name, type and value parameters.
 * handleParameter checks the parameter name against the list, then passes the value to
 * processIntentExtra, which stores it in one of three slots. Once both type and value are known,
 * the value is test-parsed against the type. When all three are present and valid, addExtra puts
 * the extra on the parent Intent and clears the slots for the next one. Queries always end in an
 * error document.
 */
package com.symbol.mxmf.csp.intent;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.Locale;

public class ExtraCharacteristic extends Characteristic {
	public static final String TAG = "ExtraCharacteristic";
	public static int SUCCESS  = 0;
	public static int ERROR    = -1;
	public static int EXCEPTION = 1;
	
	String ExtraName = new String();
    String ExtraValue = new String();
   
    String extraName = new String();
    boolean gotExtraName = false;

    String extraValue = new String();
    boolean gotExtraValue = false;

    String extraType = new String();
    boolean gotExtraType = false;

    
    private int returnVal = SUCCESS;

	/**
	 * Order matters: handleParameter's switch treats indices 0-4 as names, 5-9 as types and 10-14
	 * as values. The numbered variants all fill the same single slot, so EXTRANAME and EXTRA2NAME
	 * overwrite each other.
	 */
	private String[] validParmNames = {
			 "EXTRANAME"
			 ,"EXTRA1NAME"
			 ,"EXTRA2NAME"
			 ,"EXTRA3NAME"
			 ,"EXTRA4NAME"
			 ,"EXTRATYPE"
			 ,"EXTRA1TYPE"
			 ,"EXTRA2TYPE"
			 ,"EXTRA3TYPE"
			 ,"EXTRA4TYPE"
			 ,"EXTRAVALUE"
			 ,"EXTRA1VALUE"
			 ,"EXTRA2VALUE"
			 ,"EXTRA3VALUE"
			 ,"EXTRA4VALUE"
	  };	
	/**
	 * The only entry is "", so the list finds only an empty query string, which then reaches the
	 * switch in handleQuery and is reported as invalid.
	 */
	private String[]validQueryNames = {""};	

	Intent parentIntent;
	public ExtraCharacteristic (Intent pIntent) {
		initializeParameterNames(validParmNames);
		initializeQueryNames(validQueryNames);
		parentIntent = pIntent;
	}
	
	public Intent getIntent(){
		return parentIntent;
	}
	@Override
	public int handleParameter(String parmName, String parmValue,
			XmlDoc returnXmlDoc) throws Exception {
		returnVal = SUCCESS;
		lastError = "ERR_SUCCESS";
		boolean ProcessIntentEXTRAResult = false;
		// parmName must not be null. Upper-casing with Locale.ENGLISH makes the match
		// case-insensitive and keeps it the same in every default locale.
		if ( !validParmNamesList.contains(parmName.toUpperCase(Locale.ENGLISH)) )
		{
			returnXmlDoc = XmlHelper.createCharErrorDoc(returnXmlDoc, innerCharName, "unsupported");
			lastError=XmlHelper.createParmErrorString (returnXmlDoc, innerCharName, parmName, parmValue, "Param type is not supported");
			return ERROR;
		}
		else if (parmValue != null && !parmValue.isEmpty()) {
			// For example, "extra2type" becomes "EXTRA2TYPE", at index 7, so the value goes to the
			// type slot.
			switch (validParmNamesList.indexOf(parmName.toUpperCase(Locale.ENGLISH))) 
			{
			case 0:   //extraName
			case 1:   //extra1Name
			case 2:   //extra2Name
			case 3:   //extra3Name
			case 4:   //extra4Name
				ProcessIntentEXTRAResult=processIntentExtra(parmValue, null, null);
				break;
			case 5:   //extraType
			case 6:   //extra1Type
			case 7:   //extra2Type
			case 8:   //extra3Type
			case 9:   //extra4Type
				ProcessIntentEXTRAResult=processIntentExtra(null, parmValue, null);
				break;
			case 10:   //extraValue
			case 11:   //extra1Value
			case 12:   //extra2Value
			case 13:   //extra3Value
			case 14:   //extra4Value
				ProcessIntentEXTRAResult=processIntentExtra(null, null, parmValue);
				break;
			case 15:
				
				break;
				
			default:
				returnXmlDoc = XmlHelper.createCharErrorDoc(returnXmlDoc, innerCharName, "unknown");
				lastError=XmlHelper.createParmErrorString (returnXmlDoc, innerCharName, parmName, parmValue, "unknown");
				returnVal = ERROR;
				break;
			}//switch
			// False means the stored type and value failed the parse check. The slots are not
			// cleared, so a corrected value or type sent next is checked again.
			if (!ProcessIntentEXTRAResult) {
				returnXmlDoc = XmlHelper.createCharErrorDoc(returnXmlDoc, innerCharName, "exception");
				lastError=XmlHelper.createParmErrorString (returnXmlDoc, innerCharName, parmName, parmValue, "Wrong extra value");
				returnVal = EXCEPTION; 
			}
				
		  }//else - param is valid 
		else
		{
			// A null or empty value is rejected here before any slot changes.
			returnXmlDoc = XmlHelper.createCharErrorDoc(returnXmlDoc, innerCharName, "invalid");
			lastError = XmlHelper.createParmErrorString (returnXmlDoc, innerCharName, parmName, parmValue, "Param value is null");
			return ERROR ;
		}
		return returnVal;
	}//handleParameter 
	
	@Override
	public int handleQuery(String query, XmlDoc returnXmlDoc) throws PackageManager.NameNotFoundException {
		returnVal = SUCCESS;
		// Any non-empty query fails this lookup and returns ERROR as unsupported.
		if (! validQueryNamesList.contains(query.toUpperCase(Locale.ENGLISH))) 	
		{
			returnXmlDoc = XmlHelper.createCharErrorDoc(returnXmlDoc, EXTRA_MANAGER_TLC, "unsupported");
			lastError = XmlHelper.createParmErrorString (returnXmlDoc, EXTRA_MANAGER_TLC, query, query,"Param query is not supported");
			return ERROR;
		}
		switch (validQueryNamesList.indexOf(query.toUpperCase(Locale.ENGLISH)))
		{
		case 0:
		default:
				returnXmlDoc = XmlHelper.createCharErrorDoc(returnXmlDoc, EXTRA_MANAGER_TLC, "invalid");
				lastError = XmlHelper.createParmErrorString (returnXmlDoc, EXTRA_MANAGER_TLC, query, query,"Wrong value of param - query");
				returnVal = ERROR;
				break;
		}//switch(query)
		
		return returnVal;
	} //handleQuery

	/**
	 * Returns the position of extraType in validTypes, ignoring case, or -1 when the type is unset
	 * or unknown. For example, "Double" gives 7 and "boolean" gives 5.
	 */
	private int enumerateType( ){
		   String[] validTypes = {"int", 
	                                    "char", 
	                                    "charsequence", 
	                                    "float", 
	                                    "long",
	                                    "boolean",
	                                    "short",
	                                    "double",
	                                    "string",
	                                    "byte" };

		   int typeVal = -1;		   
		   		   
		   for (int i = 0; i < validTypes.length; i++) {
			   if (extraType.equalsIgnoreCase(validTypes[i])) {
				   typeVal = i;
			   }
		   }

		   return typeVal;

	}
	
	public boolean isComplete() {		
		return ( (gotExtraName == true) && (gotExtraType == true ) && (gotExtraValue == true) );
	}

	
	/**
	 * Expects values already checked by processIntentExtra. A char extra takes only the first
	 * character, so "xyz" gives 'x'. For boolean, "0" gives false and any other value gives true.
	 * An unknown type adds nothing, but the slots are still reset.
	 */
	public void addExtra(Intent mIntent) {

		switch(enumerateType()) {
		case 0: //int
			mIntent.putExtra(extraName, Integer.parseInt(extraValue));
			break;
		case 1: //char
			char[] c = new char[extraValue.length()];
			extraValue.getChars(0, extraValue.length(), c, 0);
			mIntent.putExtra(extraName, c[0]);
			break;
		case 2: //charsequence
			mIntent.putExtra(extraName, (CharSequence) extraValue);
			break;
		case 3: //float
			mIntent.putExtra(extraName, Float.parseFloat(extraValue));
			break;
		case 4: //long
			mIntent.putExtra(extraName, Long.parseLong(extraValue));
			break;
		case 5: //boolean
			if (extraValue.equalsIgnoreCase("0")) {
				mIntent.putExtra(extraName, false);
			} else {
				mIntent.putExtra(extraName, true);
			}
			break;			
		case 6: //short
			mIntent.putExtra(extraName, Short.parseShort(extraValue));
			break;	
		case 7: //double
			mIntent.putExtra(extraName, Double.parseDouble(extraValue));
			break;
		case 8: //string
			mIntent.putExtra(extraName, extraValue);
			break;
		case 9: //byte
			mIntent.putExtra(extraName, Byte.parseByte(extraValue));
			break;
		default:
			break;
		}
	
		//RESET IF THERE IS ANOTHER EXTRA TO ADD
		gotExtraName = false;
		// Clearing both flags and strings makes the next extra need a new name, type and value.
		gotExtraType = false;
		gotExtraValue = false;
		extraName = "";
		extraType = "";
		extraValue = "";
	}

	/**
	 * The first non-null argument picks the slot. A later value for the same slot overwrites the
	 * earlier one. ok stays true until type and value are both present, so a bad type is only
	 * caught once a value arrives.
	 */
	private boolean processIntentExtra(String parmName, String parmType, String parmValue) throws Exception {
		boolean ok=true;

		if (parmName != null) {
			extraName = parmName;
			gotExtraName = true;
		} else if (parmType != null) {
			extraType = parmType;
			gotExtraType = true;
		} else {
			extraValue = parmValue;
			gotExtraValue = true;
		}
		
		try{
			//checks if type and value are properly matched before adding extra
			if (gotExtraType && gotExtraValue){
				switch(enumerateType()) {
				case 0:
					Integer.parseInt(extraValue);
					break;
				case 1:
					// Empty values are refused so that addExtra never indexes c[0] of an empty
					// array.
					if ( extraValue.length() == 0) {
						ok = false;
					}
					break;
				case 2: //charsequence
					break;	
				case 3:
					Float.parseFloat(extraValue);
					break;
				case 4:
					Long.parseLong(extraValue);
					break;
				case 5:
					if (extraValue.equalsIgnoreCase("1") || extraValue.equalsIgnoreCase("0") ) {
						break;
					} else {
						ok = false;
					}
					break;
				case 6:
					Short.parseShort(extraValue);
					break;	
				case 7:
					Double.parseDouble(extraValue);
					break;
				case 8: //string
					//all string values allowed
					break;
				case 9:
					Byte.parseByte(extraValue);
					break;
				// An unrecognised type name fails here.
				default:
					ok = false;
					break;
				}
			}
		}catch (NumberFormatException e){
			ok=false;
		}
		

		// Example: after EXTRANAME "count" and EXTRATYPE "int", EXTRAVALUE "5" completes the set,
		// parses, and adds the int extra 5 under "count". EXTRAVALUE "abc" instead throws
		// NumberFormatException, so ok becomes false and nothing is added.
		if (isComplete() && ok) {
				addExtra(parentIntent);
		}

		return ok;
	}	


	
}
