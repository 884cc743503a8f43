package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

// Stand-in for the Flutter v1 embedding's activity (no Flutter engine or Dart app here): its content is
// an empty FlutterView where the Dart UI would be; subclasses add their own views over it.
public class FlutterActivity extends Activity {

    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter's, this view has no engine behind it, so nothing is drawn or run.
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    /**
     * The view is also the messenger of the activity's channels. Null before onCreate.
     */
    public FlutterView getFlutterView() {
        return flutterView;
    }
}
