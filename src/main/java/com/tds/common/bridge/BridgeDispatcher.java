/*
 * Routes a host call, given as a service name, a method name and JSON arguments, to a Java method
 * through reflection. getInstance builds the single dispatcher and registers every listed service
 * found on the class path; register can add more later. call looks up the implementation and the
 * Method by name and builds each argument with argument. Context parameters get the activity,
 * BridgeCallback parameters get the callback, and @BridgeParam parameters get JSON values. It then
 * invokes the method. register fills both maps, and call reads them without locking.
 */
package com.tds.common.bridge;

import android.app.Activity;
import android.content.Context;

import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets a host call a bridge service by its {@link BridgeService} name and a method by its
 * {@link BridgeMethod} name, with the arguments as one JSON object. The annotations are read from
 * the interface, not from the implementation.
 */
public class BridgeDispatcher {
    /**
     * Each is registered with a new instance of the class of the same name plus "Impl", when both
     * are on the class path.
     */
    private static final String[] SERVICE_INTERFACES = {
            "com.tapsdk.payment.wrapper.TDSPaymentService",
            "com.tapsdk.billboard.wrapper.TDSBillboardService",
            "com.tapsdk.moment.wrapper.TapMomentService",
            "com.tds.achievement.wrapper.TDSAchievementService",
            "com.tapsdk.friends.wrapper.TDSFriendsService",
            "com.tapsdk.bootstrap.wrapper.TapBootstrapService"
    };

    /**
     * volatile so other threads see the dispatcher only after it is fully registered.
     */
    private static volatile BridgeDispatcher instance;

    private final Map<String, IBridgeService> services = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Method>> methods = new ConcurrentHashMap<>();

    public static BridgeDispatcher getInstance() {
        if (instance == null) {
            synchronized (BridgeDispatcher.class) {
                if (instance == null) {
                    // Registration runs on a local object, which is published only after every
                    // service is in, so no thread sees a half-filled dispatcher.
                    BridgeDispatcher dispatcher = new BridgeDispatcher();
                    dispatcher.registerServicesOnClassPath();
                    instance = dispatcher;
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void registerServicesOnClassPath() {
        for (String interfaceName : SERVICE_INTERFACES) {
            Class<?> iface;
            Class<?> implementation;
            try {
                iface = Class.forName(interfaceName);
                implementation = Class.forName(interfaceName + "Impl");
            } catch (ClassNotFoundException e) {
                // A missing interface or Impl class just skips that entry.
                continue;
            }
            try {
                // The instance cast is checked, so an Impl that is not an IBridgeService throws
                // ClassCastException, which the catch below does not handle.
                register((Class<? extends IBridgeService>) iface,
                        (IBridgeService) implementation.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // An Impl that exists but has no usable no-argument constructor makes the whole
                // getInstance fail.
                throw new IllegalStateException("Cannot create " + implementation.getName(), e);
            }
        }
    }

    public void register(Class<? extends IBridgeService> iface, IBridgeService impl) {
        BridgeService bridgeService = iface.getAnnotation(BridgeService.class);
        if (bridgeService == null) {
            throw new IllegalArgumentException(iface.getName() + " has no @BridgeService");
        }
        Map<String, Method> byName = new HashMap<>();
        for (Method method : iface.getMethods()) {
            BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
            if (bridgeMethod != null) {
                byName.put(bridgeMethod.value(), method);
            }
        }
        services.put(bridgeService.value(), impl);
        methods.put(bridgeService.value(), byName);
    }

    /**
     * Calls the method on the caller's thread and returns what it returns. An exception thrown by
     * the method reaches the caller unwrapped.
     */
    public Object call(Activity activity, String service, String method, String argsJson, BridgeCallback callback) {
        // An unknown service, an unknown method and malformed argument text all fail with
        // IllegalArgumentException before anything is invoked.
        IBridgeService impl = services.get(service);
        if (impl == null) {
            throw new IllegalArgumentException("Bridge service not found: " + service);
        }
        Method target = methods.get(service).get(method);
        if (target == null) {
            throw new IllegalArgumentException("Bridge method not found: " + service + "." + method);
        }
        JSONObject args;
        try {
            // Null or empty text means no arguments, so every @BridgeParam parameter gets the
            // default described in argument.
            args = argsJson == null || argsJson.isEmpty() ? new JSONObject() : new JSONObject(argsJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bridge arguments are not a JSON object: " + argsJson, e);
        }
        // Parameters are filled by position, each from its declared type and its @BridgeParam.
        Class<?>[] parameterTypes = target.getParameterTypes();
        Annotation[][] parameterAnnotations = target.getParameterAnnotations();
        Object[] values = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            values[i] = argument(parameterTypes[i], bridgeParam(parameterAnnotations[i]), args, activity, callback);
        }
        try {
            // invoke throws IllegalArgumentException when a built value does not fit its
            // parameter, for example a String for a parameter of another object type.
            return target.invoke(impl, values);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the host sees the method's own exception; a
            // checked exception is wrapped once in IllegalStateException, because call declares
            // none.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + service + "." + method, e);
        }
    }

    private static BridgeParam bridgeParam(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof BridgeParam) {
                return (BridgeParam) annotation;
            }
        }
        return null;
    }

    private static Object argument(Class<?> type, BridgeParam param, JSONObject args,
                                   Activity activity, BridgeCallback callback) {
        if (Context.class.isAssignableFrom(type)) {
            return activity;
        }
        if (type == BridgeCallback.class) {
            return callback;
        }
        if (param == null) {
            return null;
        }
        String key = param.value();
        // A missing or unconvertible key gives the org.json defaults: 0 for int and long, NaN for
        // double, false for boolean.
        if (type == int.class) {
            return args.optInt(key);
        } else if (type == long.class) {
            return args.optLong(key);
        } else if (type == double.class) {
            return args.optDouble(key);
        } else if (type == boolean.class) {
            return args.optBoolean(key);
        } else if (type.isArray()) {
            JSONArray array = args.optJSONArray(key);
            if (array == null) {
                return null;
            }
            Class<?> elementType = param.arrayClz() == Object.class ? type.getComponentType() : param.arrayClz();
            Object values = Array.newInstance(elementType, array.length());
            for (int i = 0; i < array.length(); i++) {
                // JSON null becomes Java null rather than JSONObject.NULL.
                Object element = array.isNull(i) ? null : array.opt(i);
                Array.set(values, i, elementType == String.class && element != null ? element.toString() : element);
            }
            return values;
        }
        // Every other type gets the value as text: the number 5 arrives as "5", a nested object as
        // its JSON text, and a missing or null value as null.
        Object value = args.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
