/*
 * Exception subclass carrying an optional message that is null when omitted.
 */
package com.calravel.exception

class LoginException(message: String? = null) : Exception(message)
