/*
 * Dagger module that provides one ScheduleManager per PbsTvssScope component, built with its
 * no-argument constructor.
 */
package com.calravel.pma.feature.pbs.tvss.assembly

import com.calravel.pma.feature.pbs.tvss.ScheduleManager
import dagger.Module
import dagger.Provides

@Module
class PbsTvssModule {
    @Provides
    @PbsTvssScope
    fun scheduleManager(): ScheduleManager = ScheduleManager()
}
