/*
 * Drives the PaxMifare plugin through the Capacitor bridge the way the page does, with
 * PiccStandIn.READER as the card reader. post sends a JSON message with a fresh callback id to the
 * androidBridge interface. answer idles the main looper until the bridge evaluates JavaScript
 * naming that id, then parses the JSON inside it. data and error check success and pull out the
 * result or the error code.
 */
package com.dordemex.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.pax.neptunelite.api.PiccStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaxMifarePluginTest {

    private static final byte[] UID = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
    private static final String TEXT = "Table 12 / Order 345";

    private ActivityController<MainActivity> app;
    private WebView page;
    private int callbackId;

    @Before
    public void startApp() {
        ShadowLoadedWebView.setSystemWebView("120.0.6099.43");
        app = Robolectric.buildActivity(MainActivity.class).setup();
        page = app.get().getBridge().getWebView();
    }

    @After
    public void takeCardOff() {
        // The reader is static, so a card left on it would reach the next test.
        PiccStandIn.READER.place(null);
    }

    @Test
    public void readPresenceReturnsTheCardIdentity() throws Exception {
        // A four-byte UID with ATQA 0x0004 and 0x08 reads as an S50, mifare-classic-1k.
        PiccStandIn.READER.place(new PiccStandIn.Card(UID, 0x0004, 0x08));

        JSONObject card = data(call("readPresence", "{}"));

        assertEquals("04A1B2C3", card.getString("uidHex"));
        assertEquals("0004", card.getString("atqaHex"));
        assertEquals("S50", card.getString("cardType"));
        assertEquals("mifare-classic-1k", card.getString("cardVariant"));
        assertFalse(card.has("blocks"));
    }

    @Test
    public void writeStoresThePaddedTextAndReadsItBack() throws Exception {
        byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        // A seven-byte UID with ATQA 0x0002 and 0x18 reads as an S70.
        PiccStandIn.READER.place(new PiccStandIn.Card(uid, 0x0002, 0x18));

        JSONObject written = data(call("write",
                "{\"text\":\"" + TEXT + "\",\"expectedUidHex\":\"04112233445566\"}"));

        assertTrue(written.getBoolean("verified"));
        assertEquals("S70", written.getString("cardType"));
        // The stored text comes back left-justified and padded with spaces to 112 characters.
        assertEquals(String.format("%-112s", TEXT), written.getString("text"));
    }

    @Test
    public void readReturnsTheCardsBlocks() throws Exception {
        PiccStandIn.READER.place(new PiccStandIn.Card(UID, 0x0004, 0x08));
        data(call("write", "{\"text\":\"" + TEXT + "\",\"expectedUidHex\":\"04a1b2c3\"}"));

        JSONObject read = data(call("read", "{}"));

        // Seven blocks of 16 bytes, skipping 7 and 11, hold the 112 padded characters.
        assertEquals("[4,5,6,8,9,10,12]", read.getJSONArray("blocks").toString());
        assertEquals(16, read.getInt("blockSize"));
        assertEquals(110, read.getInt("numberOfBytes"));
        assertEquals(String.format("%-112s", TEXT), read.getString("text"));
        assertTrue(read.getString("dataHex").startsWith("5461626C65203132"));
        assertFalse(read.getBoolean("verified"));
    }

    @Test
    public void invalidArgumentsAreRejectedBeforeTheReaderIsUsed() throws Exception {
        assertEquals("invalid_argument", error(call("read", "{\"timeout\":0}")));
        assertEquals("invalid_argument", error(call("write", "{\"text\":\"x\"}")));
        // Six hex digits make a three-byte UID; four- and seven-byte UIDs are accepted in the
        // other tests.
        assertEquals("invalid_argument", error(call("write",
                "{\"text\":\"x\",\"expectedUidHex\":\"04A1B2\"}")));
        // Blank text, a non-ASCII character, and 113 characters (one more than the 112 the blocks
        // hold) are each refused.
        for (String text : new String[] {"   ", "caf\u00e9", "x".repeat(113)}) {
            assertEquals("invalid_argument", error(call("write",
                    "{\"text\":\"" + text + "\",\"expectedUidHex\":\"04A1B2C3\"}")));
        }
    }

    @Test
    public void cardProblemsReachThePageAsTheirCodes() throws Exception {
        // No card is placed, so the 50 ms wait ends without one.
        assertEquals("card_not_present", error(call("readPresence", "{\"timeout\":50}")));

        PiccStandIn.READER.place(new PiccStandIn.Card(UID, 0x0004, 0x08));
        // The expected UID differs from the card's in its last byte.
        assertEquals("uid_mismatch", error(call("write",
                "{\"text\":\"x\",\"expectedUidHex\":\"04A1B2C4\"}")));

        PiccStandIn.Card locked = new PiccStandIn.Card(UID, 0x0004, 0x08);
        // Changing key A for 1 makes the plugin's login fail on read.
        locked.setKeyA(1, new byte[] {1, 2, 3, 4, 5, 6});
        PiccStandIn.READER.place(locked);
        assertEquals("login_failed", error(call("read", "{}")));

        // This ATQA and third value match neither S50 nor S70.
        PiccStandIn.READER.place(new PiccStandIn.Card(UID, 0x0344, 0x20));
        assertEquals("unsupported_card", error(call("readPresence", "{}")));
    }

    @Test
    public void readerTakesOneCallAtATimeAndNoneAfterPause() throws Exception {
        // Posted without waiting: with a 5-second timeout and no card, this read is still running
        // when the next call arrives.
        int waiting = post("read", "{\"timeout\":5000}");
        assertEquals("reader_busy", error(call("readPresence", "{}")));
        PiccStandIn.READER.place(new PiccStandIn.Card(UID, 0x0004, 0x08));
        // Placing the card lets the waiting read finish with its data.
        assertEquals("04A1B2C3", data(answer(waiting)).getString("uidHex"));

        // Pausing the activity closes the reader session, so later calls are refused.
        app.pause();
        assertEquals("session_closed", error(call("readPresence", "{}")));
    }

    /** Posts a call the way the page's JavaScript does and returns the bridge's answer. */
    private JSONObject call(String method, String options) throws Exception {
        return answer(post(method, options));
    }

    private int post(String method, String options) {
        MessageHandler bridge = (MessageHandler) shadowOf(page).getJavascriptInterface("androidBridge");
        // callbackId is incremented before use, so ids start at 1 and each call has its own.
        bridge.postMessage("{\"type\":\"message\",\"callbackId\":\"" + ++callbackId
                + "\",\"pluginId\":\"PaxMifare\",\"methodName\":\"" + method
                + "\",\"options\":" + options + "}");
        return callbackId;
    }

    private JSONObject answer(int id) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The bridge answers by evaluating a script that passes the result JSON as a call
            // argument; the text between the first '(' and the last ')' is that JSON.
            String script = shadowOf(page).getLastEvaluatedJavascript();
            if (script != null && script.contains("\"callbackId\":\"" + id + "\"")) {
                return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
            }
            Thread.sleep(10);
        }
        fail("no answer to call " + id);
        return null;
    }

    private static JSONObject data(JSONObject answer) throws Exception {
        // The whole answer is the failure message, so an unexpected error shows its code.
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("code");
    }
}
