package com.calravel.news

import java.net.URL

/** Handle of a news-feed fetch: the feed and how many items it gave. */
class NewsFeedHandler(val url: URL, val count: Int)
