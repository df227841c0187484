/*
 * Connects the show screen's view to a ShowInteractor: each user request is passed straight on,
 * and each interactor callback becomes view calls. Gallery pages are tracked per
 * ShowScreen.Gallery: infos holds the list connected to the view, nexts the token for the
 * following page, and loadingMore the galleries with a loadMore call in flight. A result for a
 * gallery in loadingMore is appended to its existing list and only refreshed, while any other
 * result replaces the list and reconnects it. ShowPresenterModule builds the presenter from the
 * activity, which must implement ShowScreen.View.
 */
package com.calravel.pma.feature.pbs.mm.presenters

import android.app.Activity
import com.calravel.App
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

/** Presenter of the PBS show screen: forwards the interactor's results to the view and pages the galleries */
class ShowPresenter(private val view: ShowScreen.View) : ShowScreen.Presenter, ShowScreen.Interactor.Callbacks {
    /**
     * Created with this presenter, which implements the interactor callbacks below.
     */
    private val interactor = ShowInteractor(this)
    /**
     * These are the same list instances handed to the view through connectGallery, so later pages
     * appended here before refreshGallery reach the view without passing a new list.
     */
    private val infos = HashMap<ShowScreen.Gallery, MutableList<ViewInfo>>()
    private val nexts = HashMap<ShowScreen.Gallery, ShowScreen.Interactor.Next>()
    private val loadingMore = HashSet<ShowScreen.Gallery>()

    override fun loadShow(showId: String?) = interactor.loadShow(showId)

    override fun selectAsset(id: String?) = interactor.getVideo(id)

    override fun loadRecent(showId: String?) = interactor.loadRecent(showId)

    override fun selectSeason(seasonId: String?) = interactor.loadSeason(seasonId)

    /**
     * Does nothing when the gallery has no stored token, as after its last page or an error, so
     * extra calls past the end are ignored.
     */
    override fun loadMore(gallery: ShowScreen.Gallery) {
        nexts[gallery]?.let {
            loadingMore.add(gallery)
            interactor.loadMore(it)
        }
    }

    override fun onShowResult(info: ViewInfo, links: List<Link>, isForKids: Boolean) {
        // A null title becomes an empty string, used both as the title and as the show name for
        // the links.
        val title = info.title.orEmpty()
        view.setTitle(title)
        view.setDescription(info.description.orEmpty())
        view.setLinks(links, title)
        view.enableChildSecurity(isForKids)
    }

    override fun onShowError(e: Throwable) {
        App.toast("Failed to load the show")
    }

    override fun onSeasonsResult(seasons: List<ViewInfo>, currentIndex: Int) = view.setSeasons(seasons, currentIndex)

    /**
     * On failure the season selector is cleared with an empty list and index 0.
     */
    override fun onSeasonsError(e: Throwable) = view.setSeasons(emptyList(), 0)

    override fun onGetVideoResult(info: ViewInfo) = view.gotoVideo(info)

    override fun onGetVideoError(e: Throwable) {
        App.toast("Failed to load the video")
    }

    /**
     * Example: the first EPISODES page arrives with a token and no loadingMore entry, so a new
     * list is stored and connected with hasMore true; after loadMore, a result with next null
     * drops the token, appends, and refreshes with hasMore false.
     */
    override fun onGenericResult(client: Any, data: List<ViewInfo>, next: ShowScreen.Interactor.Next?) {
        // The client value must be a ShowScreen.Gallery; anything else throws ClassCastException.
        val gallery = client as ShowScreen.Gallery
        if (next == null) nexts.remove(gallery) else nexts[gallery] = next
        val list = infos[gallery]
        // remove both tests and clears the in-flight mark; if no list exists yet, the page is
        // handled as a first load.
        if (loadingMore.remove(gallery) && list != null) {
            list.addAll(data)
            view.refreshGallery(gallery, next != null)
        } else {
            infos[gallery] = data.toMutableList().also { view.connectGallery(gallery, it, next != null) }
        }
    }

    override fun onGenericError(client: Any, e: Throwable) {
        val gallery = client as ShowScreen.Gallery
        // Dropping the token makes loadMore ignore this gallery until a new result stores one.
        nexts.remove(gallery)
        // A failed next page keeps the items already shown and only clears hasMore; a failed first
        // load connects an empty gallery.
        if (loadingMore.remove(gallery) && infos[gallery] != null) {
            view.refreshGallery(gallery, false)
        } else {
            view.connectGallery(gallery, emptyList(), false)
        }
    }

    override fun onHeaderInfo(info: ViewInfo) = view.setHeader(info)
}

@Module
@InstallIn(ActivityComponent::class)
object ShowPresenterModule {
    @Provides
    fun presenter(activity: Activity): ShowScreen.Presenter = ShowPresenter(activity as ShowScreen.View)
}
