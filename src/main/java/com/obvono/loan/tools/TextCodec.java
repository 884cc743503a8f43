/*
 * A single static encoder; null yields an empty string.
 */
package com.obvono.loan.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes text so it can sit inside a quoted JavaScript string (the page decodes it with
 * decodeURIComponent).
 */
public class TextCodec {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as +, which decodeURIComponent would leave as a plus sign,
            // so they are turned into %20.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
