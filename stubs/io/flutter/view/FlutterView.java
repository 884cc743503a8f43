package io.flutter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Flutter v1 view (no Flutter engine or Dart app here): an empty view where the Dart
// UI would be drawn, and the messenger of its channels. It keeps each channel's handler, so a run can
// play the Dart side (callFromDart, answerFromDart), and records what native code invokes on Dart
// (getInvokedOnDart).
public class FlutterView extends View implements BinaryMessenger {

    /**
     * Unlike Flutter, handlers here take MethodCall objects, not encoded byte messages.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> invoked = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike Flutter's FlutterView, a SurfaceView tied to an engine, this is a plain View that
     * draws nothing.
     */
    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Records the call. A callback gets the answer of the handler a run set with answerFromDart, else
     * notImplemented (no Dart app is here), posted to the main thread as an engine's answer would be.
     */
    @Override
    public synchronized void send(String channel, final MethodCall call, final MethodChannel.Result callback) {
        // Where Flutter hands the message to the engine, each sent call is kept here for
        // getInvokedOnDart and never removed.
        List<MethodCall> calls = invoked.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            invoked.put(channel, calls);
        }
        calls.add(call);
        final MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        if (callback != null) {
            mainHandler.post(() -> {
                if (dart == null) {
                    callback.notImplemented();
                } else {
                    dart.onMethodCall(call, callback);
                }
            });
        }
    }

    /**
     * Plays the Dart side's handler of channel: it answers the calls native code makes there.
     */
    public synchronized void answerFromDart(String channel, MethodChannel.MethodCallHandler dart) {
        dartHandlers.put(channel, dart);
    }

    /**
     * Delivers call on channel to native code as the Dart side would, on the calling (main) thread.
     * The handler answers through reply, or never for a method that gives no answer; with no handler
     * on channel, reply gets notImplemented.
     */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    /**
     * The calls native code has invoked on the Dart side over channel, oldest first.
     */
    public synchronized List<MethodCall> getInvokedOnDart(String channel) {
        List<MethodCall> calls = invoked.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }
}
