/*
 * Builds hash maps that create and store a value when get misses, either from a supplier that
 * ignores the key or from a function of the key.
 */
package com.calravel.commons.collect

import com.annimon.stream.function.Function
import com.annimon.stream.function.Supplier

object Maps {
    @JvmStatic
    fun <K, V> hashMapInit(init: Supplier<V>): MutableMap<K, V> = GenMap { init.get() }

    @JvmStatic
    fun <K, V> hashMapGen(gen: Function<K, V>): MutableMap<K, V> = GenMap(gen)

    /** Creates the missing value on `get` */
    private class GenMap<K, V>(private val gen: Function<K, V>) : HashMap<K, V>() {
        @Synchronized
        override fun get(key: K): V? = super.get(key) ?: gen.apply(key).also { put(key, it) }
    }
}
