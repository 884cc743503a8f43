/*
 * Checks that decide how a URL string is treated: well formed, http or https, or a page's call
 * into native code.
 */
package com.obvono.loan.tools;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

public class UrlUtils {

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * A page's call into native code: a non-http URL that names a method in its query.
     */
    public static boolean isCustomScheme(String url) {
        if (TextUtils.isEmpty(url) || isHttpUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs are rejected before getQueryParameter, which throws on them. An http or
        // https URL never counts, even if it names a method.
        return uri.getScheme() != null && uri.isHierarchical()
                && !TextUtils.isEmpty(uri.getQueryParameter("method"));
    }
}
