package com.calravel.pma.feature.pbs.tvss.api

import com.calravel.pma.feature.pbs.tvss.ScheduleManager

/** What the tvss component gives out (`PbsTvss.injector()`) */
interface PbsTvssApi {
    /**
     * A single instance per tvss component, provided by PbsTvssModule.
     */
    val scheduleManager: ScheduleManager
}
