/*
 * Playlist of media items in play order, and item content kinds.
 */
package com.calravel.player

class SbtMediaSource(val items: List<SbtMediaItem>) {

    enum class ContentType { ITEM_LIVE, ITEM_ON_DEMAND, ITEM_VIDEO }
}
