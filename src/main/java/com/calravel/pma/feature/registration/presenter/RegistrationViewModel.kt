/*
 * Drives a registration screen by checking form input on the device, then running login-check or
 * registration requests through an async wrapper around the injected Interactor, and reporting
 * each outcome through LiveData fields the view observes. initialize() starts a login check whose
 * callback either shows a form config or goes straight to success, while submit, skip and
 * third-party sign-up share one RegistrationCallback. Both callbacks map known exceptions to a
 * reset-password prompt and other errors to a service-unavailable signal, then clear showProgress.
 * Unit-typed events are fired through the invoke operator extension declared near the end.
 */
package com.calravel.pma.feature.registration.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.commons.android.app.AsyncTaskWrapper
import com.calravel.commons.android.app.RequestException
import com.calravel.commons.android.app.RequestListener
import com.calravel.commons.func.trycatch.Try
import com.calravel.exception.LoginException
import com.calravel.pma.feature.registration.entity.FormConfig
import com.calravel.pma.feature.registration.entity.FormData
import com.calravel.pma.feature.registration.entity.RegistrationModel
import com.calravel.pma.feature.registration.interactor.Interactor
import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.RbmRequestErrorException
import java.util.UUID
import javax.inject.Inject

class RegistrationViewModel @Inject constructor(
    interactor: Interactor
) : ViewModel() {

    /**
     * Calls made through request(listener) run on the wrapper and report back to that listener;
     * the two callback objects below are reused for every request.
     */
    private val interactorAsync = AsyncTaskWrapper(Interactor::class.java, interactor)
    /**
     * Read once at construction and used here only for email validation; the !! throws if
     * App.ctx() returns null.
     */
    private val registration: RegistrationModel = App.ctx()!!.model().registration
    private val registrationCallback = RegistrationCallback()
    private val checkLoginCallback = CheckCallback()

    val displayForm = MutableLiveData<FormConfig>()
    val showEmailError = MutableLiveData<String>()
    val showPasswordError = MutableLiveData<String>()
    val showResetPasswordPrompt = MutableLiveData<Unit>()
    val gotoResetPasswordScreen = MutableLiveData<Unit>()
    val goSuccess = MutableLiveData<Unit>()
    val showErrorServiceUnavailable = MutableLiveData<Unit>()
    val showProgress = MutableLiveData<Boolean>()

    fun initialize() {
        showProgress.value = true
        interactorAsync.request(checkLoginCallback).checkLogin()
    }

    /**
     * Email and password are both checked before returning, so both errors can be posted at once,
     * and nothing is sent unless both pass; first and last name are not checked.
     */
    fun onSubmitForm(firstName: String, lastName: String, email: String, password: String) {
        var isFormError = false
        if (email.isEmpty()) {
            showEmailError.value = "Can't be empty"
            isFormError = true
        } else if (!registration.isValidEmail(email)) {
            showEmailError.value = "Invalid email"
            isFormError = true
        }

        if (password.isEmpty()) {
            showPasswordError.value = "Can't be empty"
            isFormError = true
        } else if (password.length < 4) {
            showPasswordError.value = "Password is too short"
            isFormError = true
        }

        // Earlier error values are never cleared here, only overwritten.
        if (isFormError) {
            return
        }

        val data = FormData()
        data.firstName = firstName
        data.lastName = lastName
        data.email = email
        data.password = password

        showProgress.value = true
        interactorAsync.request(registrationCallback).register(data)
    }

    fun onSkip() {
        showProgress.value = true
        // Registers with no form data, unlike the submit path.
        interactorAsync.request(registrationCallback).register()
    }

    fun onResetPassword() {
        // Goes through the invoke operator extension, which posts Unit to this LiveData.
        gotoResetPasswordScreen()
    }

    fun onThirdPartySubmit(data: FormData) {
        showProgress.value = true
        // A random UUID becomes the password, and this data skips the local email and password
        // checks.
        data.password = UUID.randomUUID().toString()
        interactorAsync.request(registrationCallback).register(data)
    }

    private inner class CheckCallback : RequestListener<Try<FormConfig>> {
        override fun onRequestSuccess(result: Try<FormConfig>) {
            if (result.isSuccess) {
                // A successful result with a null config means no form is needed, so the screen
                // moves to success.
                result.get()?.run { displayForm.value = this } ?: goSuccess()
            } else {
                with(result.exception) {
                    when {
                        // Matched on the message text through contains; any other exception,
                        // including other types, leads to service-unavailable.
                        this is RbmRequestErrorException &&
                                this.contains("Login has already been taken") -> showResetPasswordPrompt()

                        else -> showErrorServiceUnavailable()
                    }
                }
            }
            hideProgress()
        }

        /**
         * Transport failure, reported apart from a failed Try, which arrives in onRequestSuccess.
         */
        override fun onRequestFailure(requestException: RequestException) {
            showErrorServiceUnavailable()
            showProgress.value = false
        }
    }

    /**
     * A successful Try carries no value, so only failure versus success matters here.
     */
    private inner class RegistrationCallback : RequestListener<Try<Void>> {
        override fun onRequestSuccess(result: Try<Void>) {
            if (result.isFailure) {
                with(result.exception) {
                    when {
                        // Three exception kinds lead to the same reset-password prompt.
                        this is LoginException -> showResetPasswordPrompt()
                        this is AuthenticationException -> showResetPasswordPrompt()
                        this is RbmRequestErrorException &&
                                this.contains("Login has already been taken") -> showResetPasswordPrompt()

                        else -> showErrorServiceUnavailable()
                    }
                }
            } else {
                goSuccess()
            }
            hideProgress()
        }

        override fun onRequestFailure(requestException: RequestException) {
            showErrorServiceUnavailable.value = Unit
            showProgress.value = false
        }
    }

    internal fun hideProgress() {
        showProgress.value = false
    }

    internal fun showProgress() {
        showProgress.value = true
    }

    /**
     * Lets an event field be fired as field(), which sets its value to Unit; LiveData requires
     * this setter to run on the main thread.
     */
    internal operator fun MutableLiveData<Unit>.invoke() {
        this.value = Unit
    }

    companion object {
        private const val TAG = "Registration/ViewModel"
    }
}
