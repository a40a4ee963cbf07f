/*
 * Tests IscServiceManager, which registers a class annotated @IscService and reaches its
 * @IscMethod static methods through service(name).method(name).call(args). SampleService is a
 * private nested class, so a successful call shows that methods are reached reflectively despite
 * that. An unknown service or method, a wrong argument count and an exception thrown inside the
 * method must all surface as IscException.
 */
package com.tds.common.isc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class IscServiceManagerTest {

    @IscService("Sample")
    private static class SampleService {
        @IscMethod("greet")
        public static String greet(String name, int times) {
            return name + times;
        }

        @IscMethod("fail")
        public static void fail() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void callByServiceAndMethodNameReachesNonPublicStaticMethod() throws IscException {
        assertFalse(IscServiceManager.hasService("Nothing"));
        IscServiceManager.register(SampleService.class);

        // hasService is asked with the class name, not the annotation value "Sample", and must
        // answer true once the class is registered.
        assertTrue(IscServiceManager.hasService(SampleService.class.getName()));
        // greet("tap", 2) returns "tap" followed by 2, giving "tap2".
        assertEquals("tap2", IscServiceManager.service("Sample").method("greet").call("tap", 2));
    }

    @Test
    public void unknownNamesWrongArgumentsAndFailuresInsideBecomeIscException() {
        IscServiceManager.register(SampleService.class);
        assertIscException("Nothing", "greet", "tap", 2);
        assertIscException("Sample", "nothing");
        assertIscException("Sample", "greet", "tap");
        assertIscException("Sample", "fail");
    }

    private static void assertIscException(String service, String method, Object... args) {
        try {
            IscServiceManager.service(service).method(method).call(args);
            fail("expected IscException for " + service + "." + method);
        } catch (IscException e) {
            // For the unknown service "Nothing" the message must name the service; in every other
            // case it must name the method.
            assertTrue(e.getMessage(), e.getMessage().contains(service.equals("Nothing") ? service : method));
        }
    }
}
