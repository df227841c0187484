/*
 * Now-playing update interval: 20,000 milliseconds, that is 20 seconds.
 */
package com.calravel.pma.feature.nowplaying.entity

const val UPDATE_INTERVAL_MILLIS = 20_000L
