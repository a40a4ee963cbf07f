/*
 * Argument check that throws NullPointerException naming the argument, such as "Argument 'url'
 * cannot be null".
 */
package com.tds.common.utils;

public class Validate {

    public static void notNull(Object argument, String name) {
        if (argument == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
