/*
 * Holds the type argument an anonymous subclass gives TypeRef, read once in the constructor, so a
 * generic type can be handed on at runtime.
 */
package com.tds.common.net.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: subclass it anonymously, as in {@code new TypeRef<ResponseBean<X>>() {}}.
 */
public abstract class TypeRef<T> {
    private final Type type;

    protected TypeRef() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
