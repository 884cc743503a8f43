package io.flutter.plugin.common;

// Stand-in for the Flutter messenger that carries channel messages between native code and Dart.
// There is no engine to encode for, so the messages travel as MethodCall objects.
public interface BinaryMessenger {

    /**
     * Sets the handler that gets the calls the Dart side makes on channel; null removes it.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * Sends a call from native code to the Dart side; callback, when not null, gets the answer.
     */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
