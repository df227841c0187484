/*
 * Serializable, mutable holder of one stream's URL, codec, priority and flags, each starting null,
 * zero or false.
 */
package com.calravel.rbm.data

import java.io.Serializable

class Stream : Serializable {
    var url: String? = null
    var type: Codec? = null
    var priority: Int = 0
    var isDefault: Boolean = false
    var isAudioEngineSgRewing: Boolean = false
}
