/*
 * Maps printer codepage names to a charset name the Java runtime supports, and converts between
 * strings and bytes with it. Resolution builds an ordered candidate list: the built-in aliases for
 * the normalized key, then the caller's trimmed name, then the normalized key, with
 * case-insensitive duplicates dropped. The first candidate that Charset.isSupported accepts wins.
 * Encoding and decoding both resolve the name again on every call, so they accept any alias and
 * throw UnsupportedEncodingException when nothing matches.
 */
package com.dordemex.plugin.all;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PrinterEncoding {
    private static final String DEFAULT_ENCODING = "cp-850";
    /**
     * Keys are lowercase trimmed names, so lookups must go through normalizeKey; each value lists
     * runtime charset names in the order they are tried.
     */
    private static final Map<String, String[]> CHARSET_CANDIDATES = new LinkedHashMap<>();
    static {
        // Hyphenated and unhyphenated spellings share one alias list, so "cp-437" and "CP437"
        // resolve the same way.
        CHARSET_CANDIDATES.put("cp437", new String[]{"IBM437", "cp437", "Cp437"});
        CHARSET_CANDIDATES.put("cp-437", new String[]{"IBM437", "cp437", "Cp437"});
        CHARSET_CANDIDATES.put("cp850", new String[]{"IBM850", "cp850", "Cp850"});
        CHARSET_CANDIDATES.put("cp-850", new String[]{"IBM850", "cp850", "Cp850"});
        CHARSET_CANDIDATES.put("cp852", new String[]{"IBM852", "cp852", "Cp852"});
        CHARSET_CANDIDATES.put("cp-852", new String[]{"IBM852", "cp852", "Cp852"});
        CHARSET_CANDIDATES.put("cp858", new String[]{"IBM00858", "cp858", "Cp858"});
        CHARSET_CANDIDATES.put("cp-858", new String[]{"IBM00858", "cp858", "Cp858"});
        CHARSET_CANDIDATES.put("cp1252", new String[]{"windows-1252", "cp1252", "Cp1252"});
        CHARSET_CANDIDATES.put("windows-1252", new String[]{"windows-1252", "cp1252", "Cp1252"});
        CHARSET_CANDIDATES.put("cp-1252", new String[]{"windows-1252", "cp1252", "Cp1252"});

        CHARSET_CANDIDATES.put("iso-8859-1", new String[]{"ISO-8859-1", "latin1", "ISO8859_1"});
        CHARSET_CANDIDATES.put("latin1", new String[]{"ISO-8859-1", "latin1", "ISO8859_1"});
        CHARSET_CANDIDATES.put("utf-8", new String[]{"UTF-8", "utf8"});
        CHARSET_CANDIDATES.put("utf8", new String[]{"UTF-8", "utf8"});
    }

    private PrinterEncoding() {
    }

    /**
     * Example: "CP-850 " normalizes to "cp-850", giving IBM850, cp850, then "CP-850"; "Cp850" and
     * "cp-850" are dropped as case-insensitive duplicates. A null or blank name yields no
     * candidates and throws. An illegal name reached in the loop makes Charset.isSupported throw
     * IllegalCharsetNameException instead of returning false.
     */
    public static String resolveCharsetName(String encoding) throws UnsupportedEncodingException {
        String normalized = normalizeKey(encoding);
        List<String> candidates = new ArrayList<>();
        String[] builtins = CHARSET_CANDIDATES.get(normalized);
        if (builtins != null) {
            for (String cs : builtins) {
                addCandidate(candidates, cs);
            }
        }
        // Names absent from the map are still tried as given, so any charset the runtime knows can
        // be used.
        if (encoding != null && !encoding.isBlank()) {
            addCandidate(candidates, encoding.trim());
        }
        addCandidate(candidates, normalized);

        for (String charset : candidates) {
            if (Charset.isSupported(charset)) {
                return charset;
            }
        }

        throw new UnsupportedEncodingException("Unsupported printer encoding: " + encoding);
    }

    public static byte[] getBytes(String content, String encoding) throws UnsupportedEncodingException {
        return content.getBytes(resolveCharsetName(encoding));
    }

    public static String decode(byte[] content, String encoding) throws UnsupportedEncodingException {
        return new String(content, resolveCharsetName(encoding));
    }

    /**
     * Blank input becomes "", which matches no map key and is later rejected by addCandidate.
     */
    private static String normalizeKey(String encoding) {
        if (encoding == null || encoding.isBlank()) {
            return "";
        }
        return encoding.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Keeps the first spelling seen, so the preferred order in the map survives.
     */
    private static void addCandidate(List<String> candidates, String charset) {
        if (charset == null || charset.isBlank()) {
            return;
        }
        for (String existing : candidates) {
            if (existing.equalsIgnoreCase(charset)) {
                return;
            }
        }
        candidates.add(charset);
    }
}
