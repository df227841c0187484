/*
 * Gives a view model typed access to its provided arguments.
 */
package com.calravel.pma.feature.main.presenter

interface WithProvidedArguments<T> {
    val arguments: T
}
