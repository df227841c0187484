/*
 * Creates an instance through the public constructor matching paramTypes, passing args in the same
 * order.
 */
package com.calravel.commons.lang

object Reflections {
    @JvmStatic
    fun <T> create(cls: Class<out T>, paramTypes: Array<Class<*>>, vararg args: Any?): T =
        cls.getConstructor(*paramTypes).newInstance(*args)
}
