/*
 * An Android service that executes intent requests described by a category payload. dispatch
 * routes by category: for "Intent" it first recurses into each sub-category (Extra, Extra1 to
 * Extra4) so their extras land in the shared intent. It then applies the Intent parameters,
 * executes the intent and answers queries. processExtras and processItems walk the parameters and
 * queries of one category through a ParamHandler. All steps share the status field, which
 * BinderStub resets to STATUS_OK for each request, and the intentHandler field, which it sets
 * before dispatch.
 */
package com.symbol.mxmf.csp.intent;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.symbol.common.payload.Payload;
import com.symbol.common.payload.PayloadUtil;
import com.symbol.mxmf.ServiceBinderBase;

@SuppressWarnings({"rawtypes","unchecked","unused"})
public class MxIntentCSPService extends Service {

    // One binder instance serves every bind to this service.
    private final ServiceBinderBase binder = new BinderStub(this);
    private String lastResult = "";

    // Holds the worst outcome so far. Steps only raise it to ERROR or FAIL, except execute, whose
    // code overwrites it.
    int status = ParamHandler.STATUS_OK;
    IntentHandler intentHandler;
    private ExtraHandler extraHandler;

    /**
     * Dispatches data between Intent and Extra handlers
     * @param category - a category of handler is either Intent or Extra
     * @param data - a data to be processed
     * @return result of dispatching
     */

    final String dispatch(String category, String data){
        Payload payload;
        lastResult = data;
        payload = new Payload(data);

        if(category.equalsIgnoreCase("Intent")) {

            // Sub-categories go first because their ExtraHandlers write into the intent that
            // execute later sends.
            String[] extraCategoriesNames = PayloadUtil.getSubCategoryNames(payload, "Intent");
            if(extraCategoriesNames != null){
               String[] extraData = PayloadUtil.getSubCategoryData(payload, "Intent");
                for(int i=0; i<extraCategoriesNames.length; i++)
                {
                   lastResult = dispatch(extraCategoriesNames[i],extraData[i]);
                    // On ERROR the failed sub-category is swapped for its marked result and
                    // processing continues; on FAIL it is swapped and the payload is returned at
                    // once.
                    if (ParamHandler.STATUS_ERROR == status) {
                       payload = PayloadUtil.replaceCategory(payload, extraCategoriesNames[i], new Payload(lastResult));
                    } else if (ParamHandler.STATUS_FAIL == status) {
                       payload = PayloadUtil.replaceCategory(payload, extraCategoriesNames[i], new Payload(lastResult));
                        return payload.toString();
                    }
                }
            }

            lastResult = processExtras(payload, payload.toString(), intentHandler, "Intent");
            if (ParamHandler.STATUS_ERROR == status) {
                payload = new Payload(lastResult);
            } else if (ParamHandler.STATUS_FAIL == status) {
                return lastResult;
            }

            // Execution is skipped once any parameter has ended in ERROR, but the queries below
            // still run.
            if(this.status==ParamHandler.STATUS_OK) {
                // execute returns RESULT codes, which equal the STATUS codes, so its result can be
                // stored in status directly.
                status = intentHandler.execute(payload);
                if (ParamHandler.STATUS_ERROR == status) {
                    lastResult = intentHandler.getResult();
                    payload = new Payload(lastResult);
                } else if (ParamHandler.STATUS_FAIL == status) {
                    lastResult= this.intentHandler.getResult();
                    return lastResult;
                }
            }

            lastResult = processItems(payload,intentHandler,"Intent");
            if (this.status == ParamHandler.STATUS_FAIL) {
                lastResult= this.intentHandler.getResult();
                return lastResult;
            }
        }
        else if(category.equalsIgnoreCase("EXTRA")||category.equalsIgnoreCase("EXTRA1")||category.equalsIgnoreCase("EXTRA2")||category.equalsIgnoreCase("EXTRA3")||category.equalsIgnoreCase("EXTRA4"))
        {
            // A new ExtraHandler is created for each sub-category and writes into intentHandler's
            // current intent. intentHandler must already be set, as BinderStub does.
            extraHandler = (ExtraHandler) intentHandler.getSubHandler("EXTRA");
            // The actual category name, for example "Extra2", is used when marking errors.
            extraHandler.category=category;

            lastResult = processExtras(payload, data, extraHandler, category);
            if (status == ParamHandler.STATUS_ERROR) {
                payload = new Payload(lastResult);
            } else if (status == ParamHandler.STATUS_FAIL) {
                return lastResult;
            }

            lastResult = processItems(payload,extraHandler,category);
            if (status == ParamHandler.STATUS_FAIL) {
                return lastResult;
            }
        }
        else {
            // Any other category is unsupported and stops processing.
            status = ParamHandler.STATUS_FAIL;
            payload = PayloadUtil.markError(payload, category, "unsupported");
            lastResult = PayloadUtil.buildError(payload,"Intent",category,category,"unsupported");
        }
        return lastResult;
    }

    /**
     * Verifies caller is authorized to access the service
     */

    final boolean isCallerAuthorized() {

        String packageName = "com.symbol.mxmf";
        boolean result = true;
        int uid = Binder.getCallingUid();
        // Only a caller whose uid resolves to this fixed package name, ignoring case, is accepted.
        if (!getPackageManager().getNameForUid(uid).equalsIgnoreCase(packageName)) {
                result = false;
        }
        return result;
    }

    /**
     * Verifies if DSD4.3 is supported
     */

    final boolean isVersionSupported(Payload payload){
        boolean result=true;
        String dsdVersion=PayloadUtil.getVersion(payload,"Intent");
        // A payload without a version is accepted. Otherwise the version is compared as a float,
        // so "4.2" passes and "5.0" is rejected.
        if(dsdVersion!=null) {
            Float currentVersion=Float.valueOf(dsdVersion);
            if(currentVersion<=Float.valueOf("4.3")){
                result=true;
            }
            else result=false;
        }
        return result;
    }

    /**
     * Processes the parameters of a category and returns result
     * @param handler - the handler of the category
     * @param category - Intent, Extra, Extra1, Extra2 etc.
     */

    public String processExtras(Payload payload,String data,ParamHandler handler,String category){
        String[] extras = PayloadUtil.getParamNames(payload, category);

        // Without parameters, the data is returned as given.
        if(extras == null){
            return data;
        }

        int result;
        for(int i=0; i<extras.length; i++){
            try{
                // Names and values are trimmed before validation.
                result = handler.validateValue(extras[i].trim(), PayloadUtil.getParamValue(payload, category, extras[i]).trim(), payload);
                // On ERROR the handler's marked payload replaces the current one, so later errors
                // are added to it and the last marked result is returned.
                if(ParamHandler.STATUS_ERROR == result){
                    data = handler.getResult();
                    status = ParamHandler.STATUS_ERROR;
                    payload = new Payload(data);
                }
                else if(ParamHandler.STATUS_FAIL == result){
                    data = handler.getResult();
                    status = ParamHandler.STATUS_FAIL;
                    return data;
                }
            }
            catch(Exception e){
                // An exception from a handler is recorded as an "unknown" error on that parameter
                // with the exception message, and the loop goes on.
                e.printStackTrace();
                status = ParamHandler.STATUS_ERROR;
                payload = PayloadUtil.markError(payload, category, "unknown");
                data = PayloadUtil.buildError(payload, category, extras[i], extras[i], e.getMessage());
            }
        }
        return data;
    }

    /**
     * Processes query items
     */
    public String processItems(Payload payload,ParamHandler handler,String category){
        // When there are no queries, the input payload is returned unchanged.
        String result = payload.toString();
        String queryName = null;
        String[] queries = PayloadUtil.getQueryNames(payload, category);

        String[] dataArray = null;

        if(queries.length>0) {
            dataArray = new String[queries.length];
        }

        if(queries != null){
            for(int i=0; i<queries.length; i++){
                queryName = queries[i];
                try{
                    // A successful query leaves its answer in the handler's result, which is
                    // collected by position so applyQueryResults can pair it with its name.
                    int qr = handler.validateQuery(queries[i].trim(), payload);
                    // FAIL returns the handler's error at once; any other code is treated as
                    // success.
                    if(ParamHandler.STATUS_FAIL == qr){
                        result = handler.getResult();
                        status = ParamHandler.STATUS_FAIL;
                        return result;
                    }
                    else {
                        dataArray[i] = handler.getResult();
                    }
                }
                catch(PackageManager.NameNotFoundException e){
                    // The error payload becomes the base for later queries and for the final
                    // merge.
                    status = ParamHandler.STATUS_ERROR;
                    payload = PayloadUtil.markError(payload, category, "unknown");
                    result = PayloadUtil.buildError(payload, category, queryName, queryName, e.getMessage());
                    payload = new Payload(result);
                }
                catch(Exception e){
                    status = ParamHandler.STATUS_ERROR;
                    e.printStackTrace();
                    payload = PayloadUtil.markError(payload, category, "unknown");
                    result = PayloadUtil.buildError(payload, category, queryName, queryName, e.getMessage());
                    payload = new Payload(result);
                }
            }
        }
        if(dataArray != null && dataArray.length > 0){
            result = PayloadUtil.applyQueryResults(payload,queries,dataArray);
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent){
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // without a guarantee that onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
