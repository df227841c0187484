/*
 * Six values; RbmWebApi sends them by name as media_types[] query values.
 */
package com.calravel.rbm.data

enum class Codec {
    MP3, AAC, HLS_MP3, HLS_AAC, AUTHENTICATED_MP3, AUTHENTICATED_AAC
}
