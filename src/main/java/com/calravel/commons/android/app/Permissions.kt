/*
 * Requests runtime permissions as an Rx Completable: askFor collects the names and on(activity)
 * does the work when subscribed. Permissions that are already granted are skipped, and if none
 * remain the Completable completes at once. Otherwise it launches the system request through a
 * one-off result registration. It completes only if every missing permission was granted, and
 * otherwise fails with a SecurityException that lists the denied ones.
 */
package com.calravel.commons.android.app

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.core.Completable
import java.util.UUID

object Permissions {

    fun askFor(vararg permissions: String) = Request(permissions)

    class Request(private val permissions: Array<out String>) {
        private var ignoreSelfDenied = false

        // Self-denied: not declared in the app's manifest, so never grantable
        fun setIgnoreSelfDenied(ignore: Boolean) = apply { ignoreSelfDenied = ignore }

        fun on(activity: Activity): Completable = Completable.create { emitter ->
            val declared = activity.packageManager
                .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions.orEmpty()
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED &&
                    !(ignoreSelfDenied && it !in declared)
            }
            if (missing.isEmpty()) {
                emitter.onComplete()
                return@create
            }
            // When something is missing, the activity must be a ComponentActivity, or this cast
            // throws.
            val registry = (activity as ComponentActivity).activityResultRegistry
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            // A random key gives each call its own registration. This register overload is not
            // tied to a lifecycle, so the callback unregisters it, which is why the launcher is
            // declared before it is assigned.
            launcher = registry.register(UUID.randomUUID().toString(), RequestMultiplePermissions()) { result ->
                launcher.unregister()
                // A permission that is absent from the result map counts as denied.
                val denied = missing.filter { result[it] != true }
                if (denied.isEmpty()) emitter.onComplete()
                else emitter.onError(SecurityException("Permissions denied: $denied"))
            }
            launcher.launch(missing.toTypedArray())
        }
    }
}
