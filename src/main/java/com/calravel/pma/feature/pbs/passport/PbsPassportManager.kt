// Stands in for PBS Passport and the MVault check: nobody is signed in unless a test calls signIn()
package com.calravel.pma.feature.pbs.passport

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PbsPassportManager @Inject constructor() {

    fun isUserAuthorized(): Boolean = signedIn

    /**
     * True whenever no passport is needed, whatever the sign-in state.
     */
    fun resolvePassportAccess(needPassport: Boolean): Boolean = !needPassport || signedIn

    companion object {
        /**
         * Kept in the companion, so every instance shares it; it resets on a process restart.
         */
        private var signedIn = false

        @JvmStatic
        fun signIn() {
            signedIn = true
        }

        @JvmStatic
        fun signOut() {
            signedIn = false
        }
    }
}
