/*
 * Maps a StationLayout to one of the list cell types and builds the matching holder. The of
 * function picks a type by layoutType, and for Playlist it picks again by displayStyle.
 * createHolder then calls the holder class's (ViewGroup, HolderContext) constructor through
 * reflection, so a holder class lacking that constructor fails at creation time rather than at
 * compile time.
 */
package com.calravel.pma.feature.main.view.live

import android.util.Log
import android.view.ViewGroup

import com.calravel.commons.lang.LangUtils
import com.calravel.commons.lang.Reflections
import com.calravel.pma.feature.nowplaying.view.PlaylistCenteredHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistLargeHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistMediumHolder
import com.calravel.pma.feature.nowplaying.view.PlaylistSmallHolder
import com.calravel.rbm.data.StationLayout

import java.lang.reflect.InvocationTargetException

import kotlin.jvm.JvmStatic

internal enum class ViewType(val holderClass: Class<out Holder>) {
    TITLE(TitleHolder::class.java),
    HTML(HtmlHolder::class.java),
    UNDERWRITING(UnderwritingHolder::class.java),
    SCHEDULE(ScheduleHolder::class.java),
    PLAYLIST_CENTERED(PlaylistCenteredHolder::class.java),
    PLAYLIST_LARGE(PlaylistLargeHolder::class.java),
    PLAYLIST_MEDIUM(PlaylistMediumHolder::class.java),
    PLAYLIST_SMALL(PlaylistSmallHolder::class.java),
    PBS_SCHEDULE(PbsScheduleHolder::class.java),
    RSS(RssHolder::class.java),
    FAVORITE(FavoritesHolder::class.java);

    fun createHolder(parent: ViewGroup, holderContext: HolderContext): Holder {
        // A missing constructor and an exception thrown inside the constructor are both rethrown
        // as LangUtils.error results; any other exception from the reflective call passes through
        // uncaught.
        return try {
            Reflections.create(holderClass, arrayOf(ViewGroup::class.java, HolderContext::class.java), parent, holderContext)
        } catch (e: NoSuchMethodException) {
            throw LangUtils.error(String.format("Constructor %s(ViewGroup, HolderContext) is absent", holderClass))
        } catch (e: InvocationTargetException) {
            throw LangUtils.error("Exception during instantiating", e)
        }
    }

    companion object {
        private const val TAG = "ViewType"
        @JvmStatic
        fun of(stationLayout: StationLayout): ViewType {
            // A null layoutType and an unrecognised one end in the same error message, so the
            // message alone does not tell the two cases apart.
            val layoutType: String = stationLayout.layoutType ?: throw LangUtils.error("Missed corresponding View Type")
            // Matching is exact and case-sensitive; for example, "html" or "Rss" reaches the error
            // branch.
            return when (layoutType) {
                "Playlist" -> {
                    // An unknown or null display style is logged and falls back to PLAYLIST_SMALL,
                    // whereas an unknown layout type throws.
                    val style: String? = stationLayout.displayStyle.value
                    when (style) {
                        "smallPlaylist" -> PLAYLIST_SMALL
                        "centeredPlaylist" -> PLAYLIST_CENTERED
                        "largePlaylist" -> PLAYLIST_LARGE
                        "medPlaylist" -> PLAYLIST_MEDIUM
                        else -> {
                            Log.w(TAG, "Unknown Playlist display style: $style")
                            PLAYLIST_SMALL
                        }
                    }
                }
                "Underwriting" -> UNDERWRITING
                "HTML" -> HTML
                "Schedule" -> SCHEDULE
                "PBS Schedule" -> PBS_SCHEDULE
                "RSS" -> RSS
                "Favorite" -> FAVORITE
                else -> throw LangUtils.error("Missed corresponding View Type")
            }
        }
    }
}
