/*
 * Runtime parameter annotation that BridgeDispatcher reads when it builds call arguments.
 */
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the key in the JSON arguments that fills a bridge method parameter. For array parameters,
 * {@link #arrayClz()} is the element type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    /**
     * If this key is absent from the JSON, the parameter gets its type's default value.
     */
    String value();

    /**
     * Object.class means unset; the element type is then taken from the parameter's own array
     * type.
     */
    Class<?> arrayClz() default Object.class;
}
