/*
 * Fields of an open-on-demand-item event; every field except type may be null.
 */
package com.calravel.pra.metrics.google

data class OpenOnDemandItemParams(
    val stationId: String?,
    val stationName: String?,
    val parentName: String?,
    val title: String?,
    val url: String?,
    val type: String,
)
