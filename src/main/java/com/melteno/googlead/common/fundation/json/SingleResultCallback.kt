/*
 * Reports one asynchronous outcome: either a result of T or an exception.
 */
package com.melteno.googlead.common.fundation.json

interface SingleResultCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(error: Exception)
}
