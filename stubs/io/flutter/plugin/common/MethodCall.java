package io.flutter.plugin.common;

import java.util.Map;

// Stand-in for the Flutter method call: a method name and its arguments, as carried on a MethodChannel.
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under key, when the arguments are a Map; null when there are no arguments.
     *
     * @throws ClassCastException when the arguments are not a Map
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Unlike Flutter, a JSONObject argument also throws here rather than being read by key.
        throw new ClassCastException("arguments are not a Map: " + arguments.getClass().getName());
    }
}
