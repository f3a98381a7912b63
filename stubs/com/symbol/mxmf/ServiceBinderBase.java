/*
 * Stand-in for the MX framework's binder base, which belongs to the host program and is served by
 * no registry: a plain Binder with the two request methods that the framework calls.
 */
package com.symbol.mxmf;

import android.os.Binder;

import java.util.Map;

@SuppressWarnings({"rawtypes"})
public abstract class ServiceBinderBase extends Binder {

    public abstract String handleRequest(String data);

    public abstract String handleRequest(String data, Map args);
}
