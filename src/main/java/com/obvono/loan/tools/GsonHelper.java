/*
 * Converts between objects and JSON text with a fresh Gson per call, returning null instead of
 * throwing when parsing or serializing fails.
 */
package com.obvono.loan.tools;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonHelper {

    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> clazz) {
        try {
            // The JSONObject is turned back into text and parsed again into the target class.
            return new Gson().fromJson(jsonObject.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String toJsonString(Object object) {
        try {
            return new Gson().toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

}
