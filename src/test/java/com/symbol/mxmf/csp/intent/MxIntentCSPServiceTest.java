/*
 * Tests the service's replies and the Intents it sends, by submitting wap-provisioningdoc requests
 * through MxFramework.request. doc, parm and extra build the request text. Each test then checks
 * substrings of the reply XML and reads the activities, services and broadcasts that the shadow
 * application recorded. Together the tests cover caller and version checks, the error markup for
 * values that are empty or unsupported or of the wrong type, and how Action digits, Uri, Type,
 * File and typed extras become an Intent.
 */
package com.symbol.mxmf.csp.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The jobs and the rules they rest on, through MxIntentCSPService as the MX framework binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class MxIntentCSPServiceTest {

    /**
     * The shadow application is read only after a request, to see what the service handed to
     * Android.
     */
    private final ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * version is either empty or a whole attribute with a leading space, such as ` version="4.3"`,
     * spliced into the Intent characteristic's opening tag.
     */
    private static String request(String version, String body) {
        return MxFramework.request("com.symbol.mxmf", doc(version, body));
    }

    private static String doc(String version, String body) {
        return "<wap-provisioningdoc><characteristic type=\"Intent\"" + version + ">" + body + "</characteristic></wap-provisioningdoc>";
    }

    private static String parm(String name, String value) {
        return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /**
     * The parm prefix keeps the category's first letter and lower-cases the rest. "EXTRA4" becomes
     * "Extra4", giving the parms Extra4Name, Extra4Type and Extra4Value.
     */
    private static String extra(String category, String name, String type, String value) {
        String prefix = category.substring(0, 1) + category.substring(1).toLowerCase();
        return "<characteristic type=\"" + category + "\">" + parm(prefix + "Name", name) + parm(prefix + "Type", type)
                + parm(prefix + "Value", value) + "</characteristic>";
    }

    /**
     * The two getNext calls consume what they find, so a call here must come after any test reads
     * of started activities or services.
     */
    private void assertNothingSent() {
        assertNull(android.getNextStartedActivity());
        assertNull(android.getNextStartedService());
        assertTrue(android.getBroadcastIntents().isEmpty());
    }

    @Test
    public void sendsOneIntent() {
        String reply = request(" version=\"4.3\"", parm("Action", "StartActivity") + parm("Package", "com.example.app")
                + parm("Class", ".Main") + parm("ActionName", "android.intent.action.VIEW") + parm("Uri", "https://example.com/a"));

        // The reply keeps the version that the request declared on the Intent characteristic.
        assertTrue(reply, reply.contains("<characteristic type=\"Intent\" version=\"4.3\">"));
        Intent sent = android.getNextStartedActivity();
        // A Class starting with "." is expected to be completed with the Package, so ".Main"
        // becomes com.example.app.Main.
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"), sent.getComponent());
        assertEquals("android.intent.action.VIEW", sent.getAction());
        assertEquals(Uri.parse("https://example.com/a"), sent.getData());
        // Only the NEW_TASK bit is checked, since other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void typedExtrasLandInTheIntent() {
        // The action is given here as a word rather than a digit. The EXTRA4 boolean "1" is
        // expected to arrive as true.
        request("", parm("Action", "Broadcast") + extra("EXTRA", "count", "int", "5") + extra("EXTRA4", "on", "boolean", "1"));

        Bundle extras = android.getBroadcastIntents().get(0).getExtras();
        // The literal 5 boxes to Integer, so the extra must be stored as an int; a Long 5 would
        // not be equal.
        assertEquals(5, extras.get("count"));
        assertEquals(true, extras.get("on"));
    }

    @Test
    public void answersTheVersionQueryFromTheManifest() {
        String reply = request("", "<parm-query name=\"Version\"/>");

        // The parm-query comes back as a parm whose value is the answer, 1.0.
        assertTrue(reply, reply.contains(parm("Version", "1.0")));
    }

    @Test
    public void refusesAnOtherCallerAndANewerVersion() {
        // Every other check passes here, so the only reason for refusal is the caller's package
        // name.
        String reply = MxFramework.request("com.example.other", doc("", parm("Action", "3")));
        assertTrue(reply, reply.contains("desc=\"Caller is Unauthorized\""));

        // 4.4 is just above the supported 4.3. Neither refused request may send anything.
        reply = request(" version=\"4.4\"", parm("Action", "3"));
        assertTrue(reply, reply.contains("desc=\"The DSD version is higher than current supported DSD 4.3\""));
        assertNothingSent();
    }

    @Test
    public void marksAnEmptyValueAndSendsNothing() {
        // An empty Package value marks both the Intent characteristic, as invalid, and the parm
        // itself.
        String reply = request("", parm("Action", "1") + parm("Package", ""));

        assertTrue(reply, reply.contains("<characteristic-error desc=\"invalid\" type=\"Intent\""));
        assertTrue(reply, reply.contains("<parm-error desc=\"Param value is null\" name=\"Package\" value=\"\"/>"));
        assertNothingSent();
    }

    @Test
    public void marksWhatItDoesNotSupportAndSendsNothing() {
        // Each pair holds a request body and a fragment that the reply must contain. The cases are
        // an unknown action word, an unsupported Flags parm, an unknown sub-characteristic, a
        // query other than Version, and a query inside an extra.
        String[][] cases = {
                {parm("Action", "Launch") + "<parm-query name=\"Version\"/>", "<parm-error desc=\"unsupported\" name=\"Action\" value=\"Launch\"/>"},
                {parm("Action", "1") + parm("Flags", "1"), "<parm-error desc=\"Param type is not supported\" name=\"Flags\" value=\"1\"/>"},
                {parm("Action", "1") + "<characteristic type=\"Foo\"/>", "<characteristic-error desc=\"unsupported\" type=\"Foo\"/>"},
                {"<parm-query name=\"Name\"/>", "<parm-error desc=\"Param query is not supported\" name=\"Name\" value=\"Name\"/>"},
                {parm("Action", "1") + "<characteristic type=\"EXTRA2\"><parm-query name=\"Name\"/></characteristic>",
                        "<characteristic-error desc=\"unsupported\" type=\"EXTRA2\"><parm-error desc=\"Param query is not supported\""},
        };
        for (String[] c : cases) {
            String reply = request("", c[0]);
            assertTrue(reply, reply.contains(c[1]));
            // A FAIL stops the request, so a query after it is left unanswered.
            assertFalse(reply, reply.contains("name=\"Version\" value"));
        }
        assertNothingSent();
    }

    @Test
    public void actionDigitsPickActivityServiceAndBroadcast() {
        // Action digits 1, 2 and 3 select an activity start, a service start and a broadcast. With
        // a Package and no Class, only the intent's package is set.
        request("", parm("Action", "1") + parm("Package", "com.example.app"));
        request("", parm("Action", "2") + parm("Package", "com.example.app") + parm("Class", "com.example.app.Sync"));
        request("", parm("Action", "3") + parm("ActionName", "com.example.PING"));

        assertEquals("com.example.app", android.getNextStartedActivity().getPackage());
        assertEquals(new ComponentName("com.example.app", "com.example.app.Sync"), android.getNextStartedService().getComponent());
        assertEquals("com.example.PING", android.getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void typeThenUriKeepsBothAndFileGivesItsMimeType() {
        // Android's setData and setType each clear the other, so this case checks that both
        // survive when Type comes before Uri.
        request("", parm("Action", "1") + parm("Type", "text/plain") + parm("Uri", "content://notes/1"));
        // A bare path is expected to become a file: URI, with the MIME type taken from the
        // extension: ".pdf" gives application/pdf.
        request("", parm("Action", "1") + parm("File", "/sdcard/report.pdf"));

        // Robolectric hands back the latest first.
        Intent file = android.getNextStartedActivity();
        assertEquals(Uri.parse("file:///sdcard/report.pdf"), file.getData());
        assertEquals("application/pdf", file.getType());
        Intent typed = android.getNextStartedActivity();
        assertEquals(Uri.parse("content://notes/1"), typed.getData());
        assertEquals("text/plain", typed.getType());
    }

    @Test
    public void eachExtraTypeConverts() {
        // Each extra is named after its own type, so it is looked up by that name. "abc" as a char
        // should keep only 'a'. 9000000000 is beyond int range but fits a long. "0" is false.
        String[][] extras = {{"int", "-7"}, {"char", "abc"}, {"charsequence", "cs"}, {"float", "1.5"}, {"long", "9000000000"},
                {"boolean", "0"}, {"short", "300"}, {"double", "2.25"}, {"string", "s"}, {"byte", "-8"}};
        StringBuilder body = new StringBuilder(parm("Action", "3"));
        for (String[] e : extras) {
            body.append(extra("EXTRA", e[0], e[0], e[1]));
        }
        request("", body.toString());

        Bundle sent = android.getBroadcastIntents().get(0).getExtras();
        // The boxed types must match exactly. For example, 1.5f must arrive as a Float; a Double
        // 1.5 would not be equal.
        Object[] expected = {-7, 'a', "cs", 1.5f, 9000000000L, false, (short) 300, 2.25, "s", (byte) -8};
        for (int i = 0; i < extras.length; i++) {
            assertEquals(extras[i][0], expected[i], sent.get(extras[i][0]));
        }
    }

    @Test
    public void aValueThatDoesNotFitItsTypeIsMarkedUnderItsOwnCategory() {
        // Each value is outside what its type accepts. Examples: 70000 above the short maximum of
        // 32767, 300 above the byte maximum of 127, and "true" where the boolean case uses digits.
        String[][] wrong = {{"int", "1.5"}, {"float", "x"}, {"long", "1.5"}, {"boolean", "true"}, {"short", "70000"},
                {"double", "x"}, {"byte", "300"}};
        for (int i = 0; i < wrong.length; i++) {
            // The category cycles so that every extra category is exercised. i=0 gives EXTRA, i=1
            // to 4 give EXTRA1 to EXTRA4, and i=5 and 6 wrap back to EXTRA1 and EXTRA2.
            String category = i == 0 ? "EXTRA" : "EXTRA" + (1 + (i - 1) % 4);
            String reply = request("", parm("Action", "3") + extra(category, "n", wrong[i][0], wrong[i][1]));
            assertTrue(reply, reply.contains("<characteristic-error desc=\"exception\" type=\"" + category + "\">"));
            assertTrue(reply, reply.contains("desc=\"Wrong extra value\""));
        }
        assertNothingSent();
    }

    @Test
    public void aBadExtraStopsTheIntentButNotTheRestOfTheRequest() {
        // Two bad extras and then a query. Unlike an unsupported parm, a bad extra value does not
        // stop the request.
        String reply = request("", parm("Action", "1") + extra("EXTRA", "n", "int", "x") + extra("EXTRA1", "m", "long", "y")
                + "<parm-query name=\"Version\"/>");

        assertTrue(reply, reply.contains("<characteristic-error desc=\"exception\" type=\"EXTRA\">"));
        assertTrue(reply, reply.contains("<characteristic-error desc=\"exception\" type=\"EXTRA1\">"));
        // The Version query after both bad extras is still answered, yet no Intent goes out.
        assertTrue(reply, reply.contains(parm("Version", "1.0")));
        assertNothingSent();
    }
}
