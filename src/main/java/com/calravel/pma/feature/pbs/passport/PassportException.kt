/*
 * Exception tagged with an integer error code, which its message also includes; two codes are
 * defined as constants.
 */
package com.calravel.pma.feature.pbs.passport

class PassportException(val errorCode: Int) : Exception("PBS Passport error $errorCode") {
    companion object {
        const val ERROR_NO_NETWORK = 1
        const val ERROR_NO_PASSPORT = 2
    }
}
