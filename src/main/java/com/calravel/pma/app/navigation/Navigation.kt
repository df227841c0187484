/*
 * On construction, registers for activity lifecycle callbacks and keeps the router pointing at the
 * navigator of the most recently resumed activity, plus a foreground flag.
 */
package com.calravel.pma.app.navigation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.calravel.app.BaseActivity

// Routes navigation requests to the navigator of the activity on screen
class Navigation(app: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Unset until the first activity resumes; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var router: AppNavigator
        private set
    var isForeground = false
        private set

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        // Activities that aren't a BaseActivity get a plain navigator with request code -1, so
        // they start without waiting for a result.
        router = (activity as? BaseActivity)?.navigator ?: AppNavigator(activity, -1)
        isForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        // Only paused and resumed matter; the router keeps the last activity's navigator after
        // pausing.
        isForeground = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
