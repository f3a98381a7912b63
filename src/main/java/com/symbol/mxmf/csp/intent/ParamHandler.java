/*
 * Base class for per-category parameter handlers. Subclasses register their keys and override
 * validateValue, validateQuery and getSubHandler, whose defaults here accept everything and offer
 * no sub-handler. The text of the last outcome is kept in result and read back through getResult.
 */
package com.symbol.mxmf.csp.intent;

import android.content.pm.PackageManager;

import com.symbol.common.payload.Payload;

import java.util.ArrayList;

public class ParamHandler {

    /**
     * Subclasses return their own RESULT codes, which share these values.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_FAIL = -1;
    public static int STATUS_ERROR = 1;
    public String category;
    /**
     * List position matters, because subclasses switch on the index of a key.
     */
    public ArrayList supportedKeys=new ArrayList<String>();
    public ArrayList queryKeys=new ArrayList<String>();
    public String result="ERR_SUCCESS";


    public int validateQuery(String key,Payload payload) throws PackageManager.NameNotFoundException {
        return STATUS_OK;
    }


    public int validateValue(String key, String value,Payload payload) {
        return STATUS_OK;
    }

    public ParamHandler getSubHandler(String name) {
        return null;
    }

    public String getResult(){
        return result;
    }

    public void addSupportedKeys(String[] names){
        for(int i=0;i<names.length;i++)
            this.supportedKeys.add(names[i]);
    }

    public void addQueryKeys(String[] queryKeys){
        for(int i=0;i<queryKeys.length;i++)
            this.queryKeys.add(queryKeys[i]);
    }
}
