/*
 * Builds one Android Intent from a category's parameters and then sends it as a broadcast, an
 * activity start or a service start. validateValue is called once per parameter and fills the
 * intent, action type, package and class fields. getSubHandler shares the same intent with
 * ExtraHandler, so extras are added before execute. execute then applies the component, delivers
 * the intent and clears every field for the next use, while validateQuery answers the VERSION
 * query with this app's version name.
 */
package com.symbol.mxmf.csp.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.symbol.common.payload.Payload;
import com.symbol.common.payload.PayloadUtil;

import java.io.File;

public class IntentHandler extends ParamHandler  {

    public static int RESULT_OK = 0;
    public static int RESULT_FAIL = -1;
    public static int RESULT_ERROR = 1;

    /**
     * 1 is broadcast, 2 is start activity and 3 is start service. Any other value, including the
     * initial 0 when no ACTION is given, makes execute send nothing and still return RESULT_OK.
     */
    private int actionType;
    String packageName = null;
    String className = null;
    Intent intent= new Intent();
    String dataUri = null;
    private int resultCode = RESULT_OK;

    /**
     * Index order here drives the switch in validateValue; for example, "URI" is index 5.
     */
    private String [] supportedKeyNames = { "ACTION","PACKAGE","CLASS","ACTIONNAME","TYPE","URI","FILE","VERSION"};
    private String [] queryKeyNames = {"VERSION"};

    private Context context;

    public IntentHandler(Context context){
        super();
        addSupportedKeys(supportedKeyNames);
        addQueryKeys(queryKeyNames);
        this.context = context;
    }

    private void applyComponent(Intent intent){

        // A class name starting with "." is taken as relative to the package, so package "pkg.app"
        // with class ".Main" becomes "pkg.app.Main". Without a class name, only the package set by
        // PACKAGE limits resolution.
        if (className != null && !className.isEmpty()) {
            if (className.startsWith(".")) {
                className = packageName + className;
            }
            intent.setClassName(packageName, className);//set package and class name to intent
        }
    }

    /**
     * Executes the prepared intent
     */
    public int execute(Payload payload) {
        resultCode	= RESULT_OK;
        applyComponent(intent);
        try {
            switch (actionType) {
                case 1:
                    context.sendBroadcast(intent);
                    break;
                case 2:
                    // The context is a Service, not an Activity, so starting an activity from it
                    // requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 3:
                    // startService returns null when no matching service exists, and this is
                    // reported as RESULT_ERROR.
                    if(context.startService(intent)==null){
                        payload=PayloadUtil.markError(payload, "Intent", "exception");
                        result=PayloadUtil.buildError(payload, "Intent", "Action", "StartService", "Service not found");
                        resultCode =RESULT_ERROR;
                    }
                default:
                    break;
            }

        } catch (ActivityNotFoundException e) {
            result = PayloadUtil.buildError(PayloadUtil.markError(payload, "Intent", "exception"), "Intent", "Action", "StartActivity", "Unable to find Activity");
            resultCode = RESULT_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            result = PayloadUtil.buildGenericError(PayloadUtil.markError(payload, "Intent", "exception"));
            resultCode = RESULT_ERROR;
        }

        // reset variables for further use
        actionType = -1;
        // Resetting here lets the same handler build a new intent; an ExtraHandler still holding
        // the old intent no longer affects it.
        packageName = null;
        className = null;
        intent = new Intent();
        dataUri = null;

        return resultCode;
    }

    /**
     * Process only query keys
     */
    @Override
    public int validateQuery(String query,Payload payload) throws PackageManager.NameNotFoundException {
        resultCode = RESULT_OK;
        int resultQuery;

        if(!queryKeys.contains(query.toUpperCase())){
            resultQuery = RESULT_FAIL;//key not supported
            payload = PayloadUtil.markError(payload, "Intent", "unsupported");
            result = PayloadUtil.buildError(payload, "Intent", query, query, "Param query is not supported");
            return resultQuery;
        }

        int index = queryKeys.indexOf(query.toUpperCase());

        switch (index){
            case 0:
                // Returns the version name of the package this service runs in, and the service
                // stores it as the query's answer.
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                resultQuery=RESULT_OK;
                break;
            default:
                resultQuery = RESULT_FAIL;
                payload = PayloadUtil.markError(payload, "Intent", "invalid");
                result = PayloadUtil.buildError(payload, "Intent", query, query, "Wrong value of param - query");
        }
        return resultQuery;
    }


    /**
     * Sets the intent parameter for the given key
     */
    @Override
    public int validateValue(String key, String value,Payload payload) {

        result = "ERR_SUCCESS";
        resultCode = RESULT_OK;

        if(!supportedKeys.contains(key.toUpperCase())){
            resultCode = RESULT_FAIL;//key not supported
            payload = PayloadUtil.markError(payload, "Intent", "unsupported");
            result = PayloadUtil.buildError(payload, "Intent", key, value, "Param type is not supported");
            return resultCode;
        }

        if(value==null || value.isEmpty()){
            resultCode = RESULT_FAIL;//no value for key
            payload = PayloadUtil.markError(payload, "Intent", "invalid");
            result = PayloadUtil.buildError(payload, "Intent", key, value, "Param value is null");
            return resultCode;
        }

        int index = supportedKeys.indexOf(key.toUpperCase());

        switch (index){
            case 0:
                // Accepts a name in any case or a digit. The digits differ from the internal
                // codes; for example, "1" means StartActivity and maps to 2.
                if (value.equalsIgnoreCase("StartActivity") || value.equals("1")) {
                    actionType = 2;
                } else if (value.equalsIgnoreCase("StartService") || value.equals("2")) {
                    actionType = 3;
                } else if (value.equalsIgnoreCase("Broadcast") || value.equals("3")) {
                    actionType = 1;
                } else {
                    resultCode=RESULT_FAIL;
                    payload = PayloadUtil.markError(payload, "Intent", "unsupported");
                    result = PayloadUtil.buildError(payload, "Intent", key, value, "unsupported");
                }
                break;
            case 1:
                // Setting the package limits resolution to that package, and the name is also kept
                // for applyComponent.
                intent.setPackage(value);
                packageName = value;
                break;
            case 2:
                className = value;
                break;
            case 3:
                intent.setAction(value);
                break;
            case 4:
                intent.setType(value);
                break;
            case 5:
                // Passing the current type keeps an earlier TYPE, since Intent.setData alone
                // clears the type; likewise, a TYPE given after URI clears the data.
                intent.setDataAndType(Uri.parse(value), intent.getType());
                break;
            case 6:
                // The MIME type comes from the path's extension, so "/sdcard/a.pdf" gives "pdf"
                // and then "application/pdf". If no type is found, the intent is left unchanged
                // and the key still reports OK.
                String extension = MimeTypeMap.getFileExtensionFromUrl(value);
                if(extension!=null){
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    if(mime!=null) {
                        String type = mime.getMimeTypeFromExtension(extension);
                        if(type!=null) {
                            Uri uri = Uri.fromFile(new File(value));
                            intent.setDataAndType(uri, type);
                        }
                    }
                }

            // VERSION is accepted as a parameter but has no effect.
            case 7: //VERSION
                break;
            default:
                resultCode = RESULT_FAIL;
                payload = PayloadUtil.markError(payload, "Intent", "unknown");
                result = PayloadUtil.buildError(payload, "Intent", key, value, "unknown");
        }

        return resultCode;
    }


    @Override
    public ParamHandler getSubHandler(String name) {

        // Each call creates a new ExtraHandler on the current intent; the name is matched without
        // regard to case, and any other name gives null.
        if(name.equalsIgnoreCase("Extra")){
            return new ExtraHandler(intent);
        }

        return null;
    }
}
