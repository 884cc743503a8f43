/*
 * Two helpers for the liveness detector. One gives a per-install identifier stored in private
 * preferences; the other reads the whole model asset into memory. Neither keeps state of its own
 * beyond the stored preference.
 */
package com.minofen.liveness.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Util {

    private static final String PREFS = "liveness";
    private static final String KEY_UUID = "uuid";
    private static final String MODEL_ASSET = "livenessmodel";

    /**
     * A random id made on the first call and kept in the app's preferences, so the device keeps it.
     */
    public static synchronized String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes in the background. The synchronized method keeps two concurrent first
            // calls in this process from each making and returning a different id.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The detector's model, which the host ships as the asset "livenessmodel"; null without it.
     */
    public static byte[] readModel(Context context) {
        try (InputStream in = context.getAssets().open(MODEL_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream, so the asset's
            // size never has to be known beforehand.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Also reached when the asset is absent, because open throws for an unknown name.
            // Callers must check for null.
            return null;
        }
    }
}
