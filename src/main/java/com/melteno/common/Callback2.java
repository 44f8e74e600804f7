/*
 * Single-method callback that receives two values, of types T and R, in one call.
 */
package com.melteno.common;

public interface Callback2<T, R> {
    void callback(T t, R r);
}
