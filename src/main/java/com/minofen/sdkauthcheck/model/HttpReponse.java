/*
 * Parses the licence server's JSON reply into three strings and decides from them whether a token
 * was granted. jsonToObj can be called on any instance; it builds and returns a fresh object and
 * leaves the receiver untouched.
 */
package com.minofen.sdkauthcheck.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence server's token reply: an access token when the client is licensed, else an error and
 * its description.
 */
public class HttpReponse {

    private String access_token = "";
    private String error = "";
    private String error_description = "";

    /**
     * Null when the reply is not a JSON object.
     */
    public HttpReponse jsonToObj(String json) {
        try {
            JSONObject object = new JSONObject(json);
            HttpReponse reponse = new HttpReponse();
            // optString yields an empty string for a missing key, so absent fields keep the same
            // empty state that isSuccess tests.
            reponse.access_token = object.optString("access_token");
            reponse.error = object.optString("error");
            reponse.error_description = object.optString("error_description");
            return reponse;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isSuccess() {
        // Both tests are needed. A reply that carries a token together with an error counts as a
        // failure, and so does a reply with neither.
        return error.isEmpty() && !access_token.isEmpty();
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getError_description() {
        return error_description;
    }
}
