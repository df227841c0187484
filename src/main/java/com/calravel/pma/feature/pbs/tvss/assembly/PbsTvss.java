/*
 * Builds the feature's Dagger component lazily on the first injector() call, then returns that
 * same PbsTvssApi to every later caller.
 */
package com.calravel.pma.feature.pbs.tvss.assembly;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.calravel.pma.feature.pbs.tvss.api.PbsTvssApi;

public class PbsTvss {

    private static final Supplier<PbsTvssApi> COMPONENT_SUPPLIER =
            Suppliers.memoize(PbsTvssComponent::initAndGet);

    /**
     * <pre>PbsTvss.injector().getScheduleManager();</pre>
     */
    public static PbsTvssApi injector() {
        return COMPONENT_SUPPLIER.get();
    }
}
