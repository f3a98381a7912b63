/*
 * Collects one intent extra from three separate parameters (its name, its type and its value) and
 * writes it into the intent it was built with once all three have arrived. validateValue maps each
 * key to the name, type or value slot, and setValue stores it and checks that the value parses as
 * the declared type. putIntoIntent then converts and stores the extra and clears the slots.
 * Queries are not served: every query ends in RESULT_FAIL.
 */
package com.symbol.mxmf.csp.intent;

import android.content.Intent;

import com.symbol.common.payload.Payload;
import com.symbol.common.payload.PayloadUtil;

public class ExtraHandler extends ParamHandler {

    /**
     * These codes share their values (0, -1, 1) with ParamHandler's STATUS constants, which the
     * service compares them against; RESULT_ERROR lets processing continue while RESULT_FAIL stops
     * it.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_FAIL = -1;
    public static int RESULT_ERROR = 1;

    String keyBuffer = new String();
    String valueBuffer = new String();

    String key = new String();
    boolean hasKey = false;
    String value = new String();
    boolean hasValue = false;
    String typeName = new String();
    boolean hasType = false;
    private int resultCode = RESULT_OK;

    /**
     * Order matters: validateValue maps indices 0–4 to the name slot, 5–9 to the type slot and
     * 10–14 to the value slot, so EXTRA1NAME and EXTRA2NAME both fill the same single name slot.
     */
    private String [] supportedKeyNames = { "EXTRANAME","EXTRA1NAME","EXTRA2NAME","EXTRA3NAME","EXTRA4NAME",
            "EXTRATYPE","EXTRA1TYPE","EXTRA2TYPE","EXTRA3TYPE","EXTRA4TYPE",
            "EXTRAVALUE","EXTRA1VALUE","EXTRA2VALUE","EXTRA3VALUE","EXTRA4VALUE"};
    /**
     * Holds only the empty string, so a query of "" is found at index 0 and any other query is
     * unsupported.
     */
    private String [] queryKeyNames={""};

    /**
     * Shared with the IntentHandler that created this handler, so the extras land in the intent
     * that it later executes.
     */
    Intent intent;

    public ExtraHandler(Intent intent){
        super();
        addSupportedKeys(supportedKeyNames);
        addQueryKeys(queryKeyNames);
        this.intent=intent;
    }


    /**
     * Sets the names, value and type for extras data
     *
     * @return Boolean indicates successful or not accordingly.
     */
    private boolean setValue(String nameData, String typeData, String valueData) {
        boolean result = true;

        // Each call from validateValue passes exactly one non-null argument, so each call fills
        // one slot and sets its flag; the flags persist across calls until putIntoIntent clears
        // them.
        if (nameData != null) {
            key = nameData;
            hasKey = true;
        } else if (typeData != null) {
            typeName = typeData;
            hasType = true;
        } else {
            value = valueData;
            hasValue = true;
        }
        try {
            // The type check waits until both type and value are known, so it runs on whichever of
            // the two arrives second; for example, EXTRATYPE=int followed by EXTRAVALUE=abc fails
            // here with a NumberFormatException on the second call.
            if (hasType && hasValue) {
                switch (getTypeIndex()) {
                    case 0: // int
                        Integer.parseInt(value);
                        break;
                    case 1: // char
                        if (value.length() == 0)
                            result = false;
                        break;
                    case 2: // charsequence
                        break;
                    case 3: // float
                        Float.parseFloat(value);
                        break;
                    case 4: // long
                        Long.parseLong(value);
                        break;
                    case 5: // boolean
                        // Boolean accepts only "1" or "0"; putIntoIntent maps "0" to false and "1"
                        // to true.
                        if (!value.equalsIgnoreCase("1") && !value.equalsIgnoreCase("0"))
                            result = false;
                        break;
                    case 6: // short
                        Short.parseShort(value);
                        break;
                    case 7: // double
                        Double.parseDouble(value);
                        break;
                    case 8: // string
                        break;
                    case 9: // byte
                        Byte.parseByte(value);
                        break;
                    default:
                        // An unknown type fails the check, as putIntoIntent writes nothing for it.
                        result = false;
                        break;
                }
            }
        } catch (NumberFormatException e) {
            result = false;
        }

        // The extra is written only when name, type and value are all set and the check passed. On
        // failure the slots stay filled, so a later parameter can overwrite the rejected one and
        // be checked again.
        if (isComplete()) {
            if (result) {
                putIntoIntent(this.intent);
            }
        }
        return result;
    }

    /**
     * Returns the index of the current type of the extra keys
     */
    private int getTypeIndex() {

        // Position in this array is the type index shared by setValue and putIntoIntent. Matching
        // ignores case, so "INT" gives 0, and an unknown name gives -1.
        String[] names = {"int", "char", "charsequence", "float", "long", "boolean", "short", "double", "string", "byte"};
        int result = -1;

        for (int i = 0; i < names.length; i++) {
            if (typeName.equalsIgnoreCase(names[i]))
                result = i;
        }

        return result;
    }


    @Override
    public int validateQuery(String query,Payload payload) {
        resultCode = RESULT_OK;
        int resultQuery;

        if(!queryKeys.contains(query.toUpperCase())){
            resultQuery = RESULT_FAIL;//key not supported
            payload = PayloadUtil.markError(payload, category, "unsupported");
            result = PayloadUtil.buildError(payload, category, query, query, "Param query is not supported");
        } else {
            int index = queryKeys.indexOf(query.toUpperCase());

            // The switch has only a default branch, so even the empty query that is found ends as
            // "invalid" with RESULT_FAIL.
            switch (index){
                default:
                    payload = PayloadUtil.markError(payload, category, "invalid");
                    result = PayloadUtil.buildError(payload, category, query, query, "Wrong value of param - query");
                    resultCode = RESULT_FAIL;
            }
            resultQuery = resultCode;
        }


        return resultQuery;
    }

    /**
     * Set the values to the intent
     */
    @Override
    public int validateValue(String keyData, String valueData,Payload payload) {
        boolean resultSub = false;
        resultCode = RESULT_OK;
        result = "ERR_SUCCESS";

        if(!supportedKeys.contains(keyData.toUpperCase())){
            resultCode = RESULT_FAIL;//key not supported
            payload = PayloadUtil.markError(payload, category, "unsupported");
            result = PayloadUtil.buildError(payload, category, keyData, valueData, "Param type is not supported");
            return resultCode;
        }

        // An empty value is rejected here as a FAIL, which makes the service stop processing the
        // whole category.
        if(valueData==null || valueData.isEmpty()){
            resultCode = RESULT_FAIL;//no value for key
            payload = PayloadUtil.markError(payload, category, "invalid");
            result = PayloadUtil.buildError(payload, category, keyData, valueData, "Param value is null");
            return resultCode;
        }

        int index = supportedKeys.indexOf(keyData.toUpperCase());

        switch (index){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                resultSub = setValue(valueData, null, null);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                resultSub = setValue(null, valueData, null);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                resultSub = setValue(null, null, valueData);
                break;
            case 15:
                break;
            default:
                resultCode = RESULT_FAIL;
                payload = PayloadUtil.markError(payload, category, "unknown");
                result = PayloadUtil.buildError(payload, category, keyData, valueData, "unknown");
        }

        // A failed type check becomes RESULT_ERROR with "Wrong extra value"; this marks the
        // parameter but lets the service go on with the remaining parameters.
        if (!resultSub) {
            resultCode =RESULT_ERROR;
            payload = PayloadUtil.markError(payload, category, "exception");
            result = PayloadUtil.buildError(payload, category, keyData, valueData, "Wrong extra value");
        }

        return resultCode;
    }



    public void putIntoIntent(Intent requestIntent) {
        // Values are parsed again here after setValue has already checked them, so for name
        // "count", type "int" and value "5" this calls putExtra("count", 5).
        switch (getTypeIndex()) {
            case 0: // int
                requestIntent.putExtra(key, Integer.parseInt(value));
                break;
            case 1: // char
                char ch[] = new char[value.length()];
                value.getChars(0, value.length(), ch, 0);
                // Only the first character of the value is stored, so "xyz" becomes 'x'.
                requestIntent.putExtra(key, ch[0]);
                break;
            case 2: // charsequence
                // The cast selects the CharSequence overload of putExtra instead of the String one
                // used for type "string".
                requestIntent.putExtra(key, (CharSequence)value);
                break;
            case 3: // float
                requestIntent.putExtra(key, Float.parseFloat(value));
                break;
            case 4: // long
                requestIntent.putExtra(key, Long.parseLong(value));
                break;
            case 5: // boolean
                if(value.equalsIgnoreCase("0"))
                    requestIntent.putExtra(key, false);
                else
                    requestIntent.putExtra(key,true);
                break;
            case 6: // short
                requestIntent.putExtra(key, Short.parseShort(value));
                break;
            case 7: // double
                requestIntent.putExtra(key, Double.parseDouble(value));
                break;
            case 8: // string
                requestIntent.putExtra(key,value);
                break;
            case 9: // byte
                requestIntent.putExtra(key, Byte.parseByte(value));
                break;
            default:
                break;
        }
        // Clearing every slot lets the next name/type/value group start a new extra in the same
        // intent.
        hasKey = false;
        hasType = false;
        hasValue = false;
        key = "";
        typeName = "";
        value = "";
    }

    public boolean isComplete() {
        return hasKey && hasType && hasValue;
    }
}
