/*
 * Runs the MX framework's side of a request under Robolectric, so a request file can be tried by
 * hand without a device. The file path comes from the system property "request", and its bytes are
 * decoded as UTF-8. request() sends the text to a freshly created MxIntentCSPService as
 * com.symbol.mxmf, and the reply is printed. The test then drains and prints every activity start,
 * service start and broadcast that the shadow application recorded. MxIntentCSPServiceTest reuses
 * request() for each of its cases, sometimes with a different caller name.
 */
package com.symbol.mxmf.csp.intent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.symbol.mxmf.ServiceBinderBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the MX framework's part on the Robolectric host. It binds MxIntentCSPService,
 * sends it the request read from the file named by -Drequest= as the uid of com.symbol.mxmf, and
 * prints the reply and each Intent that Android received.
 * mvn -B -q test -Dtest=MxFramework -Drequest=samples/request.xml
 */
@RunWith(RobolectricTestRunner.class)
public class MxFramework {

    /**
     * One uid serves two purposes: it is mapped to the caller's package name, and it is set as the
     * Binder calling uid. So a package-name lookup for the calling uid gives whatever caller
     * string request() was handed.
     */
    static final int CALLER_UID = 10042;

    /**
     * Binds the service as the framework does and hands it one request from that caller.
     */
    static String request(String caller, String xml) {
        // Both the uid-to-name mapping and the calling uid must be in place before handleRequest
        // runs, or the caller cannot be resolved to the given name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(CALLER_UID, caller);
        ShadowBinder.setCallingUid(CALLER_UID);
        // The service is built and taken through onCreate on every call, so no state carries over
        // from one request to the next.
        MxIntentCSPService service = Robolectric.buildService(MxIntentCSPService.class).create().get();
        // The bound IBinder is cast to ServiceBinderBase and given only the one-argument
        // handleRequest. A binder of any other type fails the cast.
        return ((ServiceBinderBase) service.onBind(new Intent())).handleRequest(xml);
    }

    @Test
    public void start() throws Exception {
        // Without -Drequest the property is null, and the path lookup fails before any request is
        // sent.
        String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("request"))), "UTF-8");
        System.out.println("Reply: " + request("com.symbol.mxmf", xml));
        ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and stops at null.
        for (Intent intent; (intent = android.getNextStartedActivity()) != null; ) {
            print("Activity started", intent);
        }
        for (Intent intent; (intent = android.getNextStartedService()) != null; ) {
            print("Service started", intent);
        }
        // Broadcasts are read as a list rather than consumed one by one.
        for (Intent intent : android.getBroadcastIntents()) {
            print("Broadcast sent", intent);
        }
    }

    private static void print(String what, Intent intent) {
        StringBuilder text = new StringBuilder(what).append(": component=").append(intent.getComponent())
                .append(" package=").append(intent.getPackage()).append(" action=").append(intent.getAction())
                .append(" data=").append(intent.getData()).append(" type=").append(intent.getType())
                .append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        // getExtras gives null for an intent with no extras; an empty set then stands in, so no
        // extra lines are printed.
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new java.util.HashSet<String>() : extras.keySet()) {
            Object value = extras.get(key);
            // The value's class name is printed with it, so a typed extra can be told apart from a
            // string. For example, an int 5 prints as "5 (Integer)".
            text.append(" extra ").append(key).append('=').append(value)
                    .append(" (").append(value.getClass().getSimpleName()).append(')');
        }
        System.out.println(text);
    }
}
