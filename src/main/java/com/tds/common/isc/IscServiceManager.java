/*
 * Keeps a process-wide map from name to class, filled by register and read by service, so modules
 * can reach each other's static methods through reflection. A call goes service(name), then
 * method(name) on the returned Service, then call(args) on the ServiceMethod, and each step throws
 * IscException when nothing matches. Service and ServiceMethod objects are created fresh on every
 * lookup and cache nothing, so each method lookup scans the class again.
 */
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets modules call each other's {@link IscService} classes by name, without a compile-time
 * dependency. A service is found by its {@link IscService} name or by its class name.
 */
public class IscServiceManager {
    /**
     * A concurrent map, so registration and lookup may happen on different threads; a later
     * register under the same name replaces the earlier class.
     */
    private static final Map<String, Class<?>> SERVICES = new ConcurrentHashMap<>();

    public static void register(Class<?> serviceClass) {
        IscService iscService = serviceClass.getAnnotation(IscService.class);
        if (iscService != null) {
            SERVICES.put(iscService.value(), serviceClass);
        }
        // The class name is always a key, even without the annotation, so an unannotated class is
        // still found by its full name.
        SERVICES.put(serviceClass.getName(), serviceClass);
    }

    public static boolean hasService(String name) {
        return SERVICES.containsKey(name);
    }

    public static Service service(String name) throws IscException {
        Class<?> serviceClass = SERVICES.get(name);
        if (serviceClass == null) {
            throw new IscException("ISC service not found: " + name);
        }
        return new Service(serviceClass);
    }

    /**
     * A registered service; its methods are looked up by their {@link IscMethod} names.
     */
    public static class Service {
        private final Class<?> serviceClass;

        Service(Class<?> serviceClass) {
            this.serviceClass = serviceClass;
        }

        public ServiceMethod method(String name) throws IscException {
            List<Method> candidates = new ArrayList<>();
            // getDeclaredMethods lists this class's own methods of any visibility but no inherited
            // ones; only static ones are kept, since call invokes with a null target.
            for (Method method : serviceClass.getDeclaredMethods()) {
                IscMethod iscMethod = method.getAnnotation(IscMethod.class);
                if (iscMethod != null && iscMethod.value().equals(name)
                        && Modifier.isStatic(method.getModifiers())) {
                    candidates.add(method);
                }
            }
            if (candidates.isEmpty()) {
                throw new IscException("ISC method not found: " + serviceClass.getName() + "." + name);
            }
            return new ServiceMethod(name, candidates);
        }
    }

    /**
     * The methods of one service that share an {@link IscMethod} name; a call picks the one whose
     * parameters fit the arguments.
     */
    public static class ServiceMethod {
        private final String name;
        private final List<Method> candidates;

        ServiceMethod(String name, List<Method> candidates) {
            this.name = name;
            this.candidates = candidates;
        }

        public Object call(Object... args) throws IscException {
            // A plain call(null) passes a null array, not one null argument, so it means a call
            // with no arguments.
            Object[] arguments = args == null ? new Object[0] : args;
            Method method = find(arguments);
            if (method == null) {
                throw new IscException("ISC method " + name + " does not take " + arguments.length + " such arguments");
            }
            try {
                // Lets private and package-private service methods be invoked from outside their
                // class.
                method.setAccessible(true);
                return method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                // Unwraps the method's own exception so the caller sees it as the cause rather
                // than the reflection wrapper.
                Throwable cause = e.getCause();
                throw new IscException("ISC method " + name + " failed: " + cause, cause);
            } catch (IllegalAccessException | IllegalArgumentException | SecurityException e) {
                throw new IscException("ISC method " + name + " could not be called: " + e, e);
            }
        }

        /**
         * Returns the first candidate whose parameter count and types fit; candidates keep
         * getDeclaredMethods order, which reflection does not fix, so when two overloads both fit
         * the same arguments the choice is open.
         */
        private Method find(Object[] arguments) {
            for (Method method : candidates) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != arguments.length) {
                    continue;
                }
                boolean fits = true;
                for (int i = 0; i < parameterTypes.length && fits; i++) {
                    fits = fits(parameterTypes[i], arguments[i]);
                }
                if (fits) {
                    return method;
                }
            }
            return null;
        }

        /**
         * A null fits any reference parameter but no primitive one; other arguments are checked
         * against the boxed type without widening, so an Integer 3 fits int or Integer but not
         * long.
         */
        private static boolean fits(Class<?> type, Object argument) {
            if (argument == null) {
                return !type.isPrimitive();
            }
            return box(type).isInstance(argument);
        }

        private static Class<?> box(Class<?> type) {
            if (!type.isPrimitive()) {
                return type;
            }
            if (type == int.class) {
                return Integer.class;
            } else if (type == long.class) {
                return Long.class;
            } else if (type == boolean.class) {
                return Boolean.class;
            } else if (type == double.class) {
                return Double.class;
            } else if (type == float.class) {
                return Float.class;
            } else if (type == short.class) {
                return Short.class;
            } else if (type == byte.class) {
                return Byte.class;
            }
            // char is the only primitive left once the others are tested.
            return Character.class;
        }
    }
}
