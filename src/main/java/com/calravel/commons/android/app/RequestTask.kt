/*
 * Base for background work: subclasses supply loadDataFromNetwork. execute runs it on a shared
 * cached thread pool and posts exactly one success or failure callback to the main looper.
 */
package com.calravel.commons.android.app

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

abstract class RequestTask<T> {
    @Throws(Exception::class)
    protected abstract fun loadDataFromNetwork(): T

    // Runs loadDataFromNetwork in the background and reports on the main thread
    fun execute(listener: RequestListener<T>) {
        EXECUTOR.execute {
            val report = try {
                val result = loadDataFromNetwork()
                Runnable { listener.onRequestSuccess(result) }
            } catch (e: Exception) {
                // Only Exception is caught, so an Error thrown by the work reaches no listener.
                Runnable { listener.onRequestFailure(RequestException(e)) }
            }
            MAIN.post(report)
        }
    }

    private companion object {
        val EXECUTOR = Executors.newCachedThreadPool()
        val MAIN = Handler(Looper.getMainLooper())
    }
}
