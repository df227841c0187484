/*
 * Exception with a fixed message for a failed MVault membership check and no extra fields.
 */
package com.calravel.pma.feature.pbs.passport

class MvaultException : Exception("MVault membership check failed")
