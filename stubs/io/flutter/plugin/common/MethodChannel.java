package io.flutter.plugin.common;

// Stand-in for the Flutter method channel: named calls between native code and the Dart side, carried
// by a BinaryMessenger (here the FlutterView, which keeps the handlers and records what native invokes).
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The handler gets the calls the Dart side makes on this channel; null removes it.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        // No codec runs, so arguments pass as plain objects and a value Flutter's codec would
        // reject is not refused.
        messenger.send(name, new MethodCall(method, arguments), callback);
    }

    /**
     * The answer to a call: exactly one of the three, once.
     */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
