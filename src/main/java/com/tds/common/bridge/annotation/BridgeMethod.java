/*
 * Runtime annotation that BridgeDispatcher.register reads from interface methods to build its name
 * lookup.
 */
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a bridge interface method; hosts call it by this name, not by its Java name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    /**
     * Must be unique within a service; a duplicate hides one of the two methods.
     */
    String value();
}
