/*
 * Parses an XML string, then binds each child of its root element as a Station and returns them as
 * a list.
 */
package com.calravel.rbm.api

import com.calravel.commons.serialization.XmlSerDes
import com.calravel.rbm.data.Station

object StationGroupResponseConverter {
    /** Stations of a `<stations><station>…</station>…</stations>` document. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun deserializeXml(xml: String): List<Station> =
        XmlSerDes.children(XmlSerDes.root(xml)).map { XmlSerDes.bind(it, Station::class.java) as Station }
}
