// Stand-in for Flutter's Android embedding: channel names mapped to their handlers, with no codec and
// no threads. send plays the Dart side's part of delivering a call and receiving its reply.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        handlers.get(channel).onMethodCall(call, result);
    }
}
