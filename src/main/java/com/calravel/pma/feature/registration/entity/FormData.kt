/*
 * Mutable holder for what the registration form collects; every field starts as an empty string.
 */
package com.calravel.pma.feature.registration.entity

class FormData {
    var firstName = ""
    var lastName = ""
    var email = ""
    var password = ""
}
