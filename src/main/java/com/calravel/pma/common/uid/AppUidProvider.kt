package com.calravel.pma.common.uid

import java.util.UUID

/** One id per app session (the AdsWizz `listenerid`). */
class AppUidProvider {
    /**
     * Fixed when the object is built, so a new instance gives a new id.
     */
    private val sessionUid = UUID.randomUUID().toString()

    fun getSessionUid() = sessionUid
}
