/*
 * Contract that JsBridge implements: URLs come in from the page and JSON responses go back to it.
 */
package com.obvono.loan.module.web.interaction;

import android.content.Context;

import org.json.JSONObject;

public interface WebBridgeHandler {

    void handleUrl(Context context, String url);

    void handleResponse(JSONObject response);

}
