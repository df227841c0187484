package com.calravel.rbm

/** RBM answered with an error document, e.g. `<errors><error>Login has already been taken</error></errors>`. */
class RbmRequestErrorException(message: String) : Exception(message) {
    /**
     * Case-sensitive substring test on the message, e.g. "already been taken".
     */
    fun contains(text: String): Boolean = message.orEmpty().contains(text)
}
