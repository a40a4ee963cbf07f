/*
 * Immutable pair with value equality, so it can serve as a hash set element, as in the billboard
 * dimension set.
 */
package com.tds.common.entities;

import com.tds.common.annotation.Keep;

import java.util.Objects;

/**
 * Two values held together; equal when both values are equal.
 */
@Keep
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        // Any Pair can be equal, whatever its type arguments; null values equal only null.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Equal pairs hash alike, which hash sets depend on.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        // Pair("a", 1) prints as Pair{a 1}.
        return "Pair{" + first + " " + second + "}";
    }
}
