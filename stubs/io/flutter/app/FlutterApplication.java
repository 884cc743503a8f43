package io.flutter.app;

import android.app.Application;

// Stand-in for the Flutter v1 embedding's application (there is no Flutter engine to load here):
// a plain Application.
public class FlutterApplication extends Application {
}
