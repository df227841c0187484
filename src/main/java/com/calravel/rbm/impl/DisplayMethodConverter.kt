/*
 * Turns a raw XML value into a DisplayMethod through XmlSerDes.enumOf; a null value returns null
 * without calling it.
 */
package com.calravel.rbm.impl

import com.calravel.commons.serialization.XmlSerDes
import com.calravel.rbm.data.DisplayMethod

class DisplayMethodConverter {
    fun deserialize(value: String?): DisplayMethod? =
        value?.let { XmlSerDes.enumOf(DisplayMethod::class.java, it) as DisplayMethod? }
}
