/*
 * Player error with a message, an optional cause and free-form details.
 */
package com.calravel.player

class SbtPlayerException(message: String?, val details: Any? = null, cause: Throwable? = null) : Exception(message, cause)
