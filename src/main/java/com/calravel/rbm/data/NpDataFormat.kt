/*
 * Three formats; isSnapshot is true for SNAPSHOT only.
 */
package com.calravel.rbm.data

enum class NpDataFormat(val isSnapshot: Boolean) {
    ICY_METADATA(false), PLAYLIST(false), SNAPSHOT(true)
}
