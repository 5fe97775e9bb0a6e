package com.dordemex.plugin.all;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintHelper {
    private static final byte ESC = 27;
    private static final byte FS = 28;
    private static final byte GS = 29;
    private static final byte EOL = 10;
    private static final String QR_CODE = "<qr(?: scale=\"(\\d*)\")?(?: level=\"(\\d*)\")?>([^<]*)</qr>";
    private static final String EAN = "<ean>([^<]*)</ean>";

    public byte[] align(String position) {
        String pos = position.toLowerCase();
        byte[] data = new byte[3];
        data[0] = ESC;
        data[1] = 97; // 'a' command for alignment
        if (pos.equals("center")) {
                data[2] = 1; // Center
        } else if (pos.equals("right")) {
                data[2] = 2; // Right
        } else {
                data[2] = 0; // Left
        }
        return data;
    }
    
    public byte[] codetable(Integer tableCode) {
        byte[] data = new byte[3];
        data[0] = ESC;
        data[1] = 116; // 't' command for code table
        data[2] = (byte) tableCode.intValue(); // Set the code table
        return data;
    }
    
    public byte[] logo() {
            return new byte[]{FS, 112, 1, 0};
    }

    public byte[] space(Integer lineHeight) {
        byte[] data = new byte[3];
        data[0] = ESC;
        data[1] = 51; // '3' command for line spacing
        data[2] = (byte) lineHeight.intValue(); // Set the line height
        return data;
    }

    public byte[] font(String fontType) {
            String type = fontType.toLowerCase();
            byte[] data = new byte[3];
            data[0] = ESC;
            data[1] = 77; // 'M' command for font selection
            if (type.equals("b")) {
                    data[2] = 1;
            } else if (type.equals("c")) {
                    data[2] = 2; // Font 2
            } else {
                    data[2] = 0; // Font A
            }
            return data;
    }

    public byte[] feed(Integer numLines) {
        byte[] data = new byte[numLines.intValue()];
        Arrays.fill(data, EOL);
        return data;
    }

    public byte[] cut(Boolean fullCut) {
        byte[] data = new byte[3];
        data[0] = GS;
        data[1] = 86; // 'V' command for cutting
        data[2] = (byte) (Boolean.TRUE.equals(fullCut) ? 0 : 1); // 0 for full cut, 1 for partial cut
        return data;
    }


    /**
     * @param data - text with markup tags
     * @param encoding - Printer codepage name, e.g. "cp-850"
     * @return bytes
     */
    public byte[] dataAndroidBridge(String data, String encoding) throws IOException {
        String resolvedEncoding = resolveEncoding(encoding);

        String x001d = PrinterEncoding.decode(new byte[]{}, resolvedEncoding);
        data = data.replaceAll("", x001d).replaceAll("</?b>", "").replaceAll("</?dbl>", "")
                .replace("<dblalt>", "").replace("</dblalt>", "").replace("<trialt>", "").replace("</trialt>", "")
                .replace("<inv>", "").replace("</inv>", "").replaceAll(QR_CODE, "").replaceAll(EAN, "")
                .replaceAll("<code_128>([^<]*)</code_128>", "")
                .replace("<line></line>", "").replaceAll("<raw>([^<]+)</raw>", "");

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        output.write(new byte[]{});
        // Content
        output.write(PrinterEncoding.getBytes("PRINT:" + data + "", resolvedEncoding));

        output.write(new byte[]{});

        // Done
        return output.toByteArray();
    }

    /**
     * @param data - text with markup tags
     * @param encoding - Printer codepage name, e.g. "cp-850"
     * @return bytes
     */
    public byte[] data(String data, String encoding, Integer coverLineHeightPx) throws IOException {
        // Add support for EAN barcode, fonts
        String resolvedEncoding = resolveEncoding(encoding);

        data = data.replace("<b>", PrinterEncoding.decode(new byte[]{ESC, 69, 1}, resolvedEncoding))
            .replace("</b>", PrinterEncoding.decode(new byte[]{ESC, 69, 0}, resolvedEncoding))
            .replace("<dbl>", PrinterEncoding.decode(new byte[]{GS, 33, 0x11}, resolvedEncoding))
            .replace("</dbl>", PrinterEncoding.decode(new byte[]{GS, 33, 0}, resolvedEncoding))
            .replace("<dblalt>", PrinterEncoding.decode(new byte[]{ESC, 33, 0x30}, resolvedEncoding)).replace("</dblalt>",PrinterEncoding.decode(new byte[]{ESC, 33, 0}, resolvedEncoding) )
            .replace("<trialt>", PrinterEncoding.decode(new byte[]{GS, 33, 0x22}, resolvedEncoding)).replace("</trialt>", PrinterEncoding.decode(new byte[]{GS, 33, 0}, resolvedEncoding))
            .replace("<inv>", PrinterEncoding.decode(new byte[]{GS, 66, 1}, resolvedEncoding)).replace("</inv>", PrinterEncoding.decode(new byte[]{GS, 66, 0}, resolvedEncoding))
            .replaceAll("", PrinterEncoding.decode(new byte[]{}, resolvedEncoding));

        Pattern regexRaw = Pattern.compile("<raw>([^<]+)</raw>");
        Matcher matcherRaw = regexRaw.matcher(data);
        StringBuffer sb = new StringBuffer();
        while (matcherRaw.find()) {
            String valueCut = matcherRaw.group(1);
            StringBuilder values = new StringBuilder();
            if (valueCut != null) {
                for(String tempStr : valueCut.split(","))
                {
                    if (tempStr == null || tempStr.trim().isEmpty()) {
                        continue;
                    }
                    // Parse the string as a decimal integer
                    int numVal = Integer.parseInt(tempStr.trim());

                    // add to array
                    values.append((char) numVal);
                }
            }
            matcherRaw.appendReplacement(sb, Matcher.quoteReplacement(values.toString()));
        }
        matcherRaw.appendTail(sb);

        String qrInput = sb.toString().replace("<line></line>", printHorizontalLine(coverLineHeightPx));

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Pattern regexQRCode = Pattern.compile(QR_CODE);
        Matcher matcherQRCode = regexQRCode.matcher(qrInput);
        sb = new StringBuffer();
        while (matcherQRCode.find()) {
            String scale = matcherQRCode.group(1), levelCorrection =  matcherQRCode.group(2);
            byte[] QRCodeBytes = getQRCode(matcherQRCode.group(3), scale != null && !scale.isEmpty() ? Integer.parseInt(scale) : 4,
                levelCorrection != null && !levelCorrection.isEmpty() ? Integer.parseInt(levelCorrection) : 0, resolvedEncoding );
            matcherQRCode.appendReplacement(sb, Matcher.quoteReplacement(PrinterEncoding.decode(QRCodeBytes, resolvedEncoding)));
        }

        matcherQRCode.appendTail(sb);

        String barcodeInput =sb.toString();

        //EAN8 EAN13
        Pattern regexBarcodeEAN = Pattern.compile(EAN);
        Matcher matcherBarcodeEAN = regexBarcodeEAN.matcher(barcodeInput);
        sb = new StringBuffer();
        while (matcherBarcodeEAN.find()) {
            byte[] barcodeBytes = getBarcode(matcherBarcodeEAN.group(1) != null ? matcherBarcodeEAN.group(1) : "", true, resolvedEncoding);
            matcherBarcodeEAN.appendReplacement(sb, Matcher.quoteReplacement(PrinterEncoding.decode(barcodeBytes, resolvedEncoding)));
        }

        matcherBarcodeEAN.appendTail(sb);

        //Barcode 128
        Pattern regexBarcode128 = Pattern.compile("<code_128>([^<]*)</code_128>");
        Matcher matcherBarcode128 = regexBarcode128.matcher(sb.toString());
        sb = new StringBuffer();
        while (matcherBarcode128.find()) {
            byte[] barcodeBytes = getBarcode(matcherBarcode128.group(1) != null ? matcherBarcode128.group(1) : "", false, resolvedEncoding);
            matcherBarcode128.appendReplacement(sb, Matcher.quoteReplacement(PrinterEncoding.decode(barcodeBytes, resolvedEncoding)));
        }

        matcherBarcode128.appendTail(sb);

        // Content
        output.write(PrinterEncoding.getBytes(sb.toString(), resolvedEncoding));

        // Done
        return output.toByteArray();
    }

    private String resolveEncoding(String encoding) throws UnsupportedEncodingException {
        return PrinterEncoding.resolveCharsetName(encoding);
    }
    public byte[] fontTypeApply(Integer numType) {
        byte[] data = new byte[3];
        data[0] = ESC;
        data[1] = 33; // '!' command for font type
        data[2] = (byte) numType.intValue(); // Set the font type
        return data;
    }

    public byte[] fontTypeClear() {
        return new byte[]{ESC, 33, 0};
    }

    public byte[] cashDraw() {
        return new byte[]{ESC, 112, 0, 25, (byte) 250};
    }

    private byte[] getQRCode(String data, int scale, int errorCorrLevel, String encoding) throws IOException {


        ByteArrayOutputStream output = new ByteArrayOutputStream();

        if (errorCorrLevel > 0) {
            // Set qrcode error correction level
            output.write(ESC);
            output.write(92);
            output.write(errorCorrLevel);
            output.write(0);
        }

        output.write(new byte[]{GS, 40, 107, 4, 0, 49, 65, 50, 0});

        // Store data to store in qrcode
        output.write(new byte[]{GS, 40, 107, 3, 0, 49, 67});

        // Set qr code size
        output.write(scale);

        output.write(new byte[]{});

        // Write length of input data (= data length + 3)
        int lengthLSB = 3;
        if( data != null)
        {
            lengthLSB += data.length();
        }
        int lengthMSB = lengthLSB / 256;
        lengthLSB = lengthLSB % 256;

        // Write length bytes, then the content in the specified encoding
        output.write(new byte[]{GS, 40, 107});
        output.write(lengthLSB);
        output.write(lengthMSB);
        output.write(new byte[]{49, 80, 48});

        if( data != null) {
            output.write(PrinterEncoding.getBytes(data, encoding));
        }

        output.write(new byte[]{GS, 40, 107, 3, 0, 49, 81, 48});
        output.write(new byte[]{});

        return output.toByteArray();

    }

    private byte[] getBarcode(String data, boolean ean, String encoding) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // No HRI text
        output.write(new byte[]{GS, 72, 0});
        // Barcode width
        output.write(new byte[]{GS, 119, 2});
        // Command differs for EAN and Code 128
        if(ean)
            output.write(new byte[]{GS, 107, 67});
        else
            output.write(new byte[]{GS, 107, 73});
        // Barcode content length and data
        int lengthLSB = data != null ? data.length(): 0;
        output.write(lengthLSB);

        if( data != null) {
            output.write(PrinterEncoding.getBytes(data, encoding));
        }

        return output.toByteArray();
    }



    private String printHorizontalLine(Integer widthPixels) {

        StringBuilder data = new StringBuilder();

        // Write 256 bytes of data; '@' bytes force black pixels to create a line
        byte value = '@';

        for (int i = 0; i < 256; i++) {
            // Create a sequence of bytes
            // These are intepreted as monochrome bytes for the following width read in a line to print
            data.append((char) value);
        }

        return printImageHorizontalLine(data.toString(), widthPixels);
    }

    /**
     * Printer image command used to draw a horizontal line
     *
     * @param data
     * @param widthPixels
     * @return image command as string
     */
    private String printImageHorizontalLine(String data, Integer widthPixels) {
        StringBuilder Output = new StringBuilder("\u001b*\u0000");
        // Store linesize
        int lenghthbyte = data.length();
        int  nH = lenghthbyte / 256;
        Output.append((char) (lenghthbyte % 256)).append((char) nH).append(data);
        Output.append("\u001bJ").append((char) (widthPixels & 0xFF));
        return Output.toString();
    }
}
