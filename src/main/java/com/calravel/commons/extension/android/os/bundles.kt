/*
 * Property delegates backed by a Bundle and keyed by the property's name. One stores values
 * directly and falls back to a default; the other stores a nested Bundle converted to and from a
 * value. The file also builds an explicit Intent that carries a Bundle as its extras.
 */
package com.calravel.commons.extension.android.os

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Property kept in the Bundle under the property name
fun <T> Bundle.delegate(defaultValue: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        if (containsKey(property.name)) get(property.name) as T else defaultValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
        putAll(bundleOf(property.name to value))
}

fun <T, V> delegateBundle(
    bundle: Bundle,
    toBundle: (V) -> Bundle,
    fromBundle: (Bundle) -> V
): ReadWriteProperty<T, V?> = object : ReadWriteProperty<T, V?> {
    override fun getValue(thisRef: T, property: KProperty<*>): V? =
        bundle.getBundle(property.name)?.let(fromBundle)

    override fun setValue(thisRef: T, property: KProperty<*>, value: V?) =
        bundle.putBundle(property.name, value?.let(toBundle))
}

fun Bundle.toIntent(packageName: String, className: String): Intent =
    Intent().setClassName(packageName, className).putExtras(this)
