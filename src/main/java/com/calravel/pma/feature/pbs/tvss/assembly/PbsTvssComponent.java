/*
 * Dagger component exposing PbsTvssApi from PbsTvssModule. Each initAndGet call builds a new
 * instance, so callers go through PbsTvss.
 */
package com.calravel.pma.feature.pbs.tvss.assembly;

import com.calravel.pma.feature.pbs.tvss.api.PbsTvssApi;

import dagger.Component;

@PbsTvssScope
@Component(modules = PbsTvssModule.class)
public interface PbsTvssComponent extends PbsTvssApi {

    static PbsTvssApi initAndGet() {
        return DaggerPbsTvssComponent.create();
    }
}
