package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

// Stand-in for the plugin registrant that the Flutter tool generates for a Dart app: the Dart app and
// its plugin set are not here, so it registers none.
public final class GeneratedPluginRegistrant {

    /**
     * Registers nothing, unlike the generated one.
     */
    public static void registerWith(FlutterActivity registry) {
    }
}
