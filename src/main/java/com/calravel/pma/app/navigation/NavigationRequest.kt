/*
 * One deferred navigation action, run later against the navigator it is given.
 */
package com.calravel.pma.app.navigation

fun interface NavigationRequest {
    fun navigate(navigator: AppNavigator)
}
