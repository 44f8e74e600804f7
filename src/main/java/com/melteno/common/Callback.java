/*
 * Single-method callback that receives one value of type T.
 */
package com.melteno.common;

public interface Callback<T> {
    void callback(T t);
}
