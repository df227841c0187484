/*
 * Parses an RSS document fully into memory with the JDK DOM parser and turns each item element
 * into a news Segment. The callback form hands segments out one by one; the list form collects
 * them. Parse and network errors go to the caller.
 */
package com.calravel.pma.feature.main.data

import com.calravel.commons.serialization.XmlSerDes
import com.calravel.news.NewsFeedHandler
import com.calravel.rbm.data.Segment
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory

/** RSS 2.0 news feeds (with `media:` thumbnails and audio/video enclosures) read as news segments. */
object LiveFeeds {

    /** Reads [url] (or [source] when given) and reports each item, up to [quantity] (0 = all); items in [selection] (guid or link) are selected. */
    fun fetchNews(
        url: URL, selection: List<String>?, quantity: Int, source: InputSource?, basicAuth: String?,
        onSegment: (Segment) -> Unit
    ): NewsFeedHandler? {
        // A connection is opened only when no source is given; basicAuth is sent verbatim as the
        // Authorization header value.
        val input = source ?: InputSource(url.openConnection().apply {
            if (basicAuth != null) setRequestProperty("Authorization", basicAuth)
        }.getInputStream())
        val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).documentElement
        // Item elements at any depth, in document order.
        var items = root.getElementsByTagName("item").let { list -> (0 until list.length).map { list.item(it) as Element } }
        // A quantity of zero or below keeps every item.
        if (quantity > 0) items = items.take(quantity)
        items.forEach { onSegment(toSegment(it, selection.orEmpty())) }
        // The count is of items reported after the cut, e.g. 5 when quantity is 5 on a 20-item
        // feed.
        return NewsFeedHandler(url, items.size)
    }

    fun fetchNews(url: URL, selection: List<String>?, quantity: Int, source: InputSource?, basicAuth: String?): Iterable<Segment> =
        ArrayList<Segment>().also { fetchNews(url, selection, quantity, source, basicAuth) { s -> it.add(s) } }

    private fun toSegment(item: Element, selection: List<String>): Segment {
        val tags = XmlSerDes.children(item)
        fun text(tag: String) = tags.firstOrNull { it.tagName == tag }?.textContent?.trim()
        // Pairs of (type, url) attributes, one per child with this tag, in document order.
        fun urls(tag: String) = tags.filter { it.tagName == tag }.map { it.getAttribute("type") to it.getAttribute("url") }
        // Enclosures come before media:content, so they win each first-match lookup below.
        val enclosures = urls("enclosure") + urls("media:content")
        return Segment().apply {
            newsFeed = true
            title = text("title").orEmpty()
            url = text("link")
            segmentDescription = text("description")
            // Drops everything between angle brackets, e.g. "<p>Hi</p>" gives "Hi".
            shortDescription = segmentDescription?.replace(Regex("<[^>]*>"), "")?.trim()
            // Thumbnails are tried before image-typed enclosures.
            imageUrl = (urls("media:thumbnail") + enclosures.filter { it.first.startsWith("image") }).firstOrNull()?.second
            audioUrl = enclosures.firstOrNull { it.first.startsWith("audio") }?.second
            videoUrl = enclosures.firstOrNull { it.first.startsWith("video") }?.second
            categories.addAll(tags.filter { it.tagName == "category" }.map { it.textContent.trim() })
            category = categories.firstOrNull()
            (text("author") ?: text("dc:creator"))?.let { addAuthor(it) }
            // RFC 822 style date; a missing or unparsable date leaves airDate null.
            airDate = text("pubDate")?.let { runCatching { SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(it) }.getOrNull() }
            // Selected when either the guid or the link is in the selection list.
            isSelected = selection.contains(text("guid")) || selection.contains(url)
        }
    }
}
