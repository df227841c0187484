/*
 * Registration logic behind the form, with every outcome wrapped in Try. RbmInteractor checks the
 * stored login against RbmApi, and a successful registration stores the new email and password in
 * settings. RegistrationModule gives Hilt an interactor built from App's model and settings.
 */
package com.calravel.pma.feature.registration.interactor

import com.calravel.App
import com.calravel.commons.func.trycatch.Try
import com.calravel.configuration.SettingsProvider
import com.calravel.pma.feature.registration.entity.FormConfig
import com.calravel.pma.feature.registration.entity.FormData
import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.RbmApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

interface Interactor {
    /** A form to show when nobody is signed in (or the stored login is refused), null when the stored login works. */
    fun checkLogin(): Try<FormConfig>

    fun register(data: FormData): Try<Void>

    /** Skips the form: nothing to send. */
    fun register(): Try<Void>
}

class RbmInteractor(private val rbmApi: RbmApi, private val settings: SettingsProvider) : Interactor {
    override fun checkLogin(): Try<FormConfig> {
        // Either credential being empty means nobody is signed in, so the form is returned without
        // calling the server.
        if (settings.userLogin.isEmpty() || settings.userPassword.isEmpty()) return Try.success(FormConfig())
        return try {
            rbmApi.login(settings.userLogin, settings.userPassword)
            Try.success(null)
        } catch (e: AuthenticationException) {
            Try.success(FormConfig())
        } catch (e: Exception) {
            Try.failure(e)
        }
    }

    override fun register(data: FormData): Try<Void> = try {
        rbmApi.register(data.firstName, data.lastName, data.email, data.password)
        // Credentials are stored only after the server call returns, so a failed registration
        // leaves settings unchanged.
        settings.setUser(data.email, data.password)
        Try.success(null)
    } catch (e: Exception) {
        Try.failure(e)
    }

    override fun register(): Try<Void> = Try.success(null)
}

@Module
@InstallIn(SingletonComponent::class)
object RegistrationModule {
    /**
     * Unscoped, so each injection builds a new RbmInteractor.
     */
    @Provides
    fun interactor(): Interactor = RbmInteractor(App.ctx().model().rbmApi, App.getSettings())
}
