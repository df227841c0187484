/*
 * A plain Exception subclass that only carries an optional message.
 */
package com.calravel.rbm

class AuthenticationException(message: String?) : Exception(message)
