package com.calravel.commons.android.app

import java.lang.reflect.Proxy

class AsyncTaskWrapper<T>(private val type: Class<T>, private val target: T) {

    // A proxy of T whose next call runs in the background and reports its result to the listener
    fun <R> request(listener: RequestListener<R>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            object : RequestTask<R>() {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException,
                // which RequestTask wraps again in RequestException.
                @Suppress("UNCHECKED_CAST")
                override fun loadDataFromNetwork() = method.invoke(target, *args.orEmpty()) as R
            }.execute(listener)
            // The proxied call returns null at once, so only use methods returning void or an
            // object; a primitive return type makes the proxy throw.
            null
        })
}
