package com.easyndk.classes;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Stand-in for the bridge between the engine's native code and Java. The native side calls
 * ReceiveCppMessage with a method name and its JSON parameters; the registered receiver's public
 * method of that name is called with them as a JSONObject.
 */
public class AndroidNDKHelper {
    private static Object receiver;

    public static void SetNDKReciever(Object ndkReceiver) {
        receiver = ndkReceiver;
    }

    public static void ReceiveCppMessage(String methodName, String jsonParams) throws Exception {
        JSONObject params = new JSONObject(jsonParams == null ? "{}" : jsonParams);
        Method method = receiver.getClass().getMethod(methodName, JSONObject.class);
        method.invoke(receiver, params);
    }
}
