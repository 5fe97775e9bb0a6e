/*
 * Checks that PrintHelper turns tagged receipt markup into printer command bytes, that the Android
 * bridge gets plain text instead, and that each single-command builder emits its expected bytes.
 * Bytes are compared as lowercase hex, so a failure shows where they differ.
 */
package com.dordemex.plugin.all;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class PrintHelperTest {

    /**
     * Places one tag after another, so a single comparison checks each of them in order.
     */
    private static final String RECEIPT = "<b>B</b><dbl>D</dbl><dblalt>A</dblalt><trialt>T</trialt>"
            + "<inv>I</inv><raw>27,64</raw><line></line><qr>hi</qr>"
            + "<ean>4006381333931</ean><code_128>{BAB1</code_128>";

    /**
     * JUnit makes a new test instance for each method, so each test gets a fresh PrintHelper.
     */
    private final PrintHelper printer = new PrintHelper();

    @Test
    public void receiptMarkupBecomesEscPosBytes() throws Exception {
        // The code page is spelled cp-850 here and cp850 elsewhere, and both are accepted. The
        // width 24 shows up as the last byte 18 of the line's closing command, since 24 is 0x18.
        assertBytes("1b4501 42 1b4500 1d2111 44 1d2100 1b2130 41 1b2100 1d2122 54 1d2100"
                + " 1d4201 49 1d4200 1b40"
                + " 1b2a000001" + "40".repeat(256) + "1b4a18"
                + " 1d286b0400314132001d286b03003143 04 1d286b0500 315030 6869 1d286b0300315130"
                + " 1d4800 1d7702 1d6b43 0d" + hex("4006381333931")
                + " 1d4800 1d7702 1d6b49 05" + hex("{BAB1"),
                printer.data(RECEIPT, "cp-850", 24));
    }

    @Test
    public void qrCodeTakesScaleAndErrorCorrectionLevel() throws Exception {
        // With level="2" a command is added in front. The scale appears as the single byte 06 or
        // 03 between the QR setup commands.
        assertBytes("1b5c0200 1d286b0400314132001d286b03003143 06 1d286b0500 315030 6869 1d286b0300315130",
                printer.data("<qr scale=\"6\" level=\"2\">hi</qr>", "cp850", 0));
        assertBytes("1d286b0400314132001d286b03003143 03 1d286b0500 315030 6869 1d286b0300315130",
                printer.data("<qr scale=\"3\">hi</qr>", "cp850", 0));
    }

    @Test
    public void lineFeedWidthMayBeADollarByte() throws Exception {
        // A width of 36 is 0x24, the ASCII code of '$', so the line ends in 1b4a24.
        assertBytes("1b2a000001" + "40".repeat(256) + "1b4a24", printer.data("<line></line>", "cp850", 36));
    }

    @Test
    public void androidBridgeGetsPlainText() throws Exception {
        // The bridge gets PRINT: followed only by the text inside b, dbl, dblalt, trialt and inv;
        // raw bytes, the line, the QR and the barcodes add nothing.
        assertEquals("PRINT:BDATI",
                new String(printer.dataAndroidBridge(RECEIPT, "cp-850"), StandardCharsets.US_ASCII));
    }

    @Test
    public void commandBuilders() {
        // Mixed-case names such as Center, and B for the font, are accepted.
        assertBytes("1b6101", printer.align("Center"));
        assertBytes("1b6102", printer.align("right"));
        assertBytes("1b6100", printer.align("left"));
        assertBytes("1b4d01", printer.font("B"));
        assertBytes("1b4d02", printer.font("c"));
        assertBytes("1b4d00", printer.font("a"));
        assertBytes("1c700100", printer.logo());
        assertBytes("1b7402", printer.codetable(2));
        assertBytes("1b331e", printer.space(30));
        assertBytes("0a0a0a", printer.feed(3));
        assertBytes("1d5600", printer.cut(true));
        assertBytes("1d5601", printer.cut(false));
        assertBytes("1b2108", printer.fontTypeApply(8));
        assertBytes("1b2100", printer.fontTypeClear());
        assertBytes("1b7000 19fa", printer.cashDraw());
    }

    /** Spaces in the expected hex only group the commands. */
    private static void assertBytes(String expectedHex, byte[] actual) {
        assertEquals(expectedHex.replace(" ", ""), hex(actual));
    }

    private static String hex(String text) {
        return hex(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, %02x prints the unsigned value, so 0x82 becomes 82, not ffffff82.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
