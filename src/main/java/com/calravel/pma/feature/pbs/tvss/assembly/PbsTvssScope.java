/*
 * Scope for PbsTvssComponent: scoped bindings get one instance per component, and PbsTvss keeps a
 * single component.
 */
package com.calravel.pma.feature.pbs.tvss.assembly;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
@interface PbsTvssScope {}
