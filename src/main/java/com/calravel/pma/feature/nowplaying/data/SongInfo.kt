/*
 * One played song: track name, conductor, thumbnail URL, optional program name.
 */
package com.calravel.pma.feature.nowplaying.data

data class SongInfo(val trackName: String, val conductor: String, val thumbnailUrl: String, val programName: String?)
