/*
 * Runtime annotation that register requires on every interface it is given.
 */
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a bridge interface; hosts address the service by this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BridgeService {
    /**
     * Registering another interface under the same name replaces the first.
     */
    String value();
}
