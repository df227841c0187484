/*
 * Tests RegistrationViewModel against StubServer's routes. outcomes records the names of the
 * LiveData events the screen gets, in order, during one action. The tests cover validation,
 * skipping, signing up and then signing in, third-party sign-up, taken logins, wrong stored
 * passwords and a service outage. After each test, signOut turns the outage flag off and clears
 * the stored user, so the next test starts signed out with the service available.
 */
package com.calravel.pma.feature.registration

import androidx.lifecycle.MutableLiveData
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.pma.feature.registration.entity.FormData
import com.calravel.pma.feature.registration.interactor.RegistrationModule
import com.calravel.pma.feature.registration.presenter.RegistrationViewModel
import com.calravel.stubs.RbmRoutes
import com.calravel.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationViewModelTest {
    private val settings = App.getSettings()

    init {
        // JUnit builds a new instance for each test method, so the server is started before every
        // test body runs.
        StubServer.start()
    }

    @After
    fun signOut() {
        RbmRoutes.unavailable = false
        settings.setUser("", "")
    }

    /** What the screen is told, in order, while [action] runs against the stand-in. */
    private fun outcomes(action: RegistrationViewModel.() -> Unit): List<String> {
        // A fresh view model is used on every call, because observeForever replays a LiveData's
        // current value and an older model would add stale events.
        val vm = RegistrationViewModel(RegistrationModule.interactor())
        val seen = mutableListOf<String>()
        // String values are recorded as "name: value"; events with any other value are recorded by
        // name alone.
        fun watch(name: String, data: MutableLiveData<*>) = data.observeForever { seen += if (it is String) "$name: $it" else name }
        watch("form", vm.displayForm)
        watch("email", vm.showEmailError)
        watch("password", vm.showPasswordError)
        watch("reset", vm.showResetPasswordPrompt)
        watch("success", vm.goSuccess)
        watch("unavailable", vm.showErrorServiceUnavailable)
        vm.action()
        AppDriver.settle(10)
        // Whatever the outcome, progress must be off once the action has settled.
        assertFalse(vm.showProgress.value == true)
        return seen
    }

    @Test
    fun formIsValidatedBeforeAnythingIsSent() {
        assertEquals(listOf("email: Can't be empty", "password: Can't be empty"),
            outcomes { onSubmitForm("Ann", "Lee", "", "") })
        assertEquals(listOf("email: Invalid email", "password: Password is too short"),
            outcomes { onSubmitForm("Ann", "Lee", "ann.lee", "abc") })
    }

    @Test
    fun registeringSignsInAndTheNextCheckSucceeds() {
        assertEquals(listOf("form"), outcomes { initialize() })
        // Skipping goes to success without signing the user in.
        assertEquals(listOf("success"), outcomes { onSkip() })
        assertFalse(App.ctx().model().isRbmUserAuthorized())

        // The nanoTime suffix gives a new email on each run, so repeated runs do not hit the
        // taken-login case.
        val email = "reader${System.nanoTime()}@kawc.org"
        assertEquals(listOf("success"), outcomes { onSubmitForm("Ann", "Lee", email, "desert") })
        assertTrue(App.ctx().model().isRbmUserAuthorized())
        assertTrue(App.ctx().model().isUserAuthorized())
        // With credentials stored by the sign-up, initialize goes straight to success instead of
        // showing the form.
        assertEquals(listOf("success"), outcomes { initialize() })

        // a third-party sign-up gets a password of its own, not the email, and signs in with it
        assertEquals(listOf("success"), outcomes { onThirdPartySubmit(FormData().apply { this.email = "x$email" }) })
        assertNotEquals("x$email", settings.userPassword)
        assertEquals(listOf("success"), outcomes { initialize() })
    }

    @Test
    fun takenLoginsRefusedPasswordsAndOutagesAreReported() {
        // A taken email leads to the reset prompt whatever password is given, and also for a
        // third-party sign-up.
        assertEquals(listOf("reset"), outcomes { onSubmitForm("Tom", "Taken", "taken@kawc.org", "secret1") })
        assertEquals(listOf("reset"), outcomes { onSubmitForm("Tom", "Taken", "taken@kawc.org", "guess") })
        assertEquals(listOf("reset"), outcomes { onThirdPartySubmit(FormData().apply { email = "member@kawc.org" }) })
        assertFalse(App.ctx().model().isRbmUserAuthorized())

        settings.setUser("member@kawc.org", "wrong")
        // A stored wrong password makes initialize fall back to the form.
        assertEquals(listOf("form"), outcomes { initialize() })

        RbmRoutes.unavailable = true
        // With the outage flag on, both initialize and submit report the service as unavailable.
        assertEquals(listOf("unavailable"), outcomes { initialize() })
        assertEquals(listOf("unavailable"), outcomes { onSubmitForm("Ann", "Lee", "ann@kawc.org", "desert") })
    }
}
