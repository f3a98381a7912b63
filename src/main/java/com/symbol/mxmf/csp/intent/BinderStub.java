/*
 * Receives a raw request payload through the service binder. It rejects the request when the
 * caller is not authorized or when the payload's version is above 4.3, and otherwise hands it to
 * the owning service for dispatch. Each accepted request resets the service's shared status and
 * gives it a fresh IntentHandler before dispatch. The reply is stamped with version 4.3.
 */
package com.symbol.mxmf.csp.intent;

import com.symbol.common.payload.Payload;
import com.symbol.common.payload.PayloadUtil;
import com.symbol.mxmf.ServiceBinderBase;

import java.util.Map;

@SuppressWarnings({"rawtypes"})
class BinderStub extends ServiceBinderBase {

    final MxIntentCSPService service;

    BinderStub(MxIntentCSPService service){
        super();
        this.service=service;
    }

    @Override
    public String handleRequest(String data, Map args){
        // The argument map is ignored, so both overloads behave the same.
        return this.handleRequest(data);
    }

    @Override
    public String handleRequest(String data){
        String sourceVersionUnSupported="The DSD version is higher than current supported DSD 4.3";
        String sourceCallerUnAuthorized="Caller is Unauthorized";

        Payload dataPayload = new Payload(data);
        if(!this.service.isCallerAuthorized()){
            return PayloadUtil.markError(dataPayload, "Intent", sourceCallerUnAuthorized).toString();
        }

        if(!this.service.isVersionSupported(dataPayload)){
           return PayloadUtil.markError(dataPayload, "Intent", sourceVersionUnSupported).toString();
        }

        this.service.status = ParamHandler.STATUS_OK;

        this.service.intentHandler = new IntentHandler(service);

        // Only the first top-level category is dispatched; any further ones are not.
        String[] categoryNames = PayloadUtil.getCategoryNames(dataPayload);
        data =  this.service.dispatch(categoryNames[0].trim(), data);
        dataPayload = new Payload(data);
        return PayloadUtil.setVersion(dataPayload, "Intent", "4.3").toString();
    }
}
