/*
 * Checks an address against Android's built-in email pattern, which must match the whole string.
 */
package com.calravel.pma.feature.registration.entity

import android.util.Patterns

class RegistrationModel {
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
