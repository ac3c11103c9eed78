/*
 * Result callback, contravariant in T, whose error path carries a message and a code.
 */
package com.v.common.net.progress

interface ObserverResponseListener<in T> {
    fun onSuccess(t: T)
    fun onError(msg: String, code: Int)
}
