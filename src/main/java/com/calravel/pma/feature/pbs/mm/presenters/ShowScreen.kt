/*
 * Declares the contract among the show screen's view, presenter and interactor. The presenter
 * receives user requests, the interactor loads data and reports through Callbacks, and the
 * presenter turns those callbacks into view calls. Gallery values name the paged lists: a gallery
 * is connected with its list and later refreshed as pages are appended.
 */
package com.calravel.pma.feature.pbs.mm.presenters

import com.calravel.pma.feature.pbs.mm.data.net.dto.Link
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo

/** MVP contract of the PBS show screen */
interface ShowScreen {
    enum class Gallery { EPISODES, SHOW_EXTRAS, SPECIALS, EXTRAS }

    interface View {
        fun setTitle(title: String)
        fun setDescription(description: CharSequence)
        fun setHeader(info: ViewInfo)
        fun setLinks(links: List<Link>, showName: String)
        fun setSeasons(seasons: List<ViewInfo>, seasonIndex: Int)
        /**
         * hasMore tells the view whether a loadMore for this gallery can bring another page.
         */
        fun connectGallery(gallery: Gallery, infos: List<ViewInfo>, hasMore: Boolean)
        /**
         * Called after items were appended to the list last passed to connectGallery for this
         * gallery.
         */
        fun refreshGallery(gallery: Gallery, hasMore: Boolean)
        fun gotoVideo(info: ViewInfo)
        fun enableChildSecurity(enable: Boolean)
    }

    interface Presenter {
        fun loadShow(showId: String?)
        fun selectAsset(id: String?)
        fun loadRecent(showId: String?)
        fun selectSeason(seasonId: String?)
        fun loadMore(gallery: Gallery)
    }

    interface Interactor {
        fun loadShow(showSlug: String?)
        fun loadRecent(show: String?)
        fun loadSeason(seasonId: String?)
        /**
         * Takes a token received in onGenericResult.
         */
        fun loadMore(next: Next)
        fun getVideo(id: String?)

        /** Opaque next-page token */
        interface Next

        interface Callbacks {
            fun onShowResult(info: ViewInfo, links: List<Link>, isForKids: Boolean)
            fun onShowError(e: Throwable)
            fun onSeasonsResult(seasons: List<ViewInfo>, currentIndex: Int)
            fun onSeasonsError(e: Throwable)
            fun onGetVideoResult(info: ViewInfo)
            fun onGetVideoError(e: Throwable)
            /** [client] is the [Gallery]; [next] is null on the last page */
            fun onGenericResult(client: Any, data: List<ViewInfo>, next: Next?)
            fun onGenericError(client: Any, e: Throwable)
            fun onHeaderInfo(info: ViewInfo)
        }
    }
}
