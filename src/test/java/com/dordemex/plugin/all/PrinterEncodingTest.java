/*
 * Checks that PrinterEncoding maps code-page names to Java charsets, encodes and decodes text in
 * them, and refuses names it does not know.
 */
package com.dordemex.plugin.all;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.UnsupportedEncodingException;

public class PrinterEncodingTest {

    @Test
    public void codePageNamesResolveToJavaCharsets() throws Exception {
        // Names match with surrounding spaces trimmed, case ignored and the hyphen optional; cp858
        // maps to IBM00858.
        String[][] names = {
            {"cp437", "IBM437"}, {"CP-437", "IBM437"}, {"cp850", "IBM850"}, {" cp-850 ", "IBM850"},
            {"cp852", "IBM852"}, {"cp-852", "IBM852"}, {"cp858", "IBM00858"}, {"cp-858", "IBM00858"},
            {"cp1252", "windows-1252"}, {"Windows-1252", "windows-1252"}, {"cp-1252", "windows-1252"},
        };
        for (String[] name : names) {
            // The input name is the failure message, so a broken mapping names itself.
            assertEquals(name[0], name[1], PrinterEncoding.resolveCharsetName(name[0]));
        }
    }

    @Test
    public void textIsEncodedInThePrintersCodePage() throws Exception {
        // The same two characters take different bytes per code page: é€ is 82 d5 in cp-858 but e9
        // 80 in cp-1252.
        assertArrayEquals(new byte[] {(byte) 0x82, (byte) 0xd5}, PrinterEncoding.getBytes("é€", "cp-858"));
        assertEquals("é€", PrinterEncoding.decode(new byte[] {(byte) 0xe9, (byte) 0x80}, "cp-1252"));
    }

    @Test
    public void unknownCodePageIsRefused() {
        assertThrows(UnsupportedEncodingException.class, () -> PrinterEncoding.resolveCharsetName("cp-999"));
        assertThrows(UnsupportedEncodingException.class, () -> PrinterEncoding.resolveCharsetName(""));
    }
}
