package com.zenvizo.xtreamproiptv.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/** URL query encoding (UTF-8); null stays null. */
public final class UrlCodec {
    private UrlCodec() {
    }

    public static String encode(String s) {
        try {
            // Form encoding turns a space into '+'. UTF-8 is always available, so the catch only
            // hands back the input.
            return s == null ? null : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Decodes a URL-encoded value; a value that is not validly encoded comes back unchanged. */
    public static String decode(String s) {
        try {
            // A '+' decodes to a space. A malformed escape throws and the input is returned.
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
