// Stand-in for the PBS Media Manager API (shows, seasons, episodes, specials, assets; lists paged through `links.next`)
// and the PBS TV schedule API (TVSS: a day of listings per call sign), and their images, over stubs/data/pbs.
package com.calravel.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URLEncoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object PbsRoutes {
    /** page size when a request gives none (small, so that the small data pages) */
    private const val PAGE_SIZE = 3

    fun install() {
        StubServer.route("/pbs/mm/") { mm(it) }
        StubServer.route("/pbs/tvss/") { tvss(it) }
        StubServer.route("/pbs/img/") { StubServer.file(it.path.removePrefix("/"), "image/jpeg") }
    }

    /** mm.json holds one list of items (show, season, episode, special, asset), each linked to its parent by `up` */
    private class Mm(private val items: List<JsonObject>) {
        private val byId = items.associateBy { it.str("id") }

        fun find(idOrSlug: String) = byId[idOrSlug] ?: items.firstOrNull { it.attrs().str("slug") == idOrSlug }

        fun children(o: JsonObject, type: String) = items.filter { it.str("up") == o.str("id") && it.str("type") == type }

        fun ancestors(o: JsonObject) = generateSequence(o) { it.str("up")?.let(byId::get) }

        fun assetsUnder(o: JsonObject) = items.filter { it.str("type") == "asset" && ancestors(it).any { a -> a === o } }

        fun value(o: JsonObject) = JsonObject().apply {
            add("id", o["id"])
            add("type", o["type"])
            add("attributes", o.attrs().deepCopy())
        }

        /** the item with its ancestors nested in its attributes under their types */
        fun tree(o: JsonObject): JsonObject = value(o).also { v ->
            o.str("up")?.let(byId::get)?.let { v.attrs().add(it.str("type"), tree(it)) }
        }

        fun asset(o: JsonObject) = value(o).also { it.attrs().add("parent_tree", tree(byId.getValue(o.str("up")!!))) }

        fun episode(o: JsonObject) = value(o).also { v ->
            v.attrs().add("assets", JsonArray().apply { assetsUnder(o).forEach { add(asset(it)) } })
        }
    }

    /**
     * Unlike the PBS Media Manager API, which requires HTTP Basic authentication with client
     * credentials, no credentials are checked on these requests.
     */
    private fun mm(req: StubRequest): StubReply? {
        val mm = Mm(read("pbs/mm.json")!!.asJsonObject["items"].asJsonArray.map { it.asJsonObject })
        val p = req.path.removePrefix("/pbs/mm/").trim('/').split('/')
        val types = req.query["type"]?.split(',')
        val availability = req.query["availability"]?.split(',')
        fun List<JsonObject>.assets() = filter { a ->
            val attrs = a.attrs()
            (types == null || attrs.str("object_type") in types) &&
                (availability == null || attrs.str("availability_window")?.let { it in availability } ?: true)
        }.map(mm::asset)
        val subject = p.getOrNull(1)?.let { mm.find(it) ?: return null }
        return when {
            p.size == 2 && p[0] == "shows" -> one(mm.value(subject!!))
            p.size == 2 && p[0] == "assets" -> one(mm.asset(subject!!))
            p.size == 1 && p[0] == "assets" -> {
                val show = mm.find(req.query["show-id"] ?: "") ?: return null
                var assets = mm.assetsUnder(show).assets()
                if (req.query["sort"] == "-encored_on") assets = assets.sortedByDescending { it.attrs().str("encored_on") }
                page(req, assets)
            }
            p.size == 3 && p[0] == "shows" && p[2] == "seasons" ->
                page(req, mm.children(subject!!, "season").sortedByDescending { it.attrs()["ordinal"].asInt }.map(mm::value))
            p.size == 3 && p[0] == "shows" && p[2] == "specials" -> page(req, mm.children(subject!!, "special").map(mm::episode))
            p.size == 3 && p[0] == "seasons" && p[2] == "episodes" ->
                page(req, mm.children(subject!!, "episode").sortedBy { it.attrs()["ordinal"].asInt }.map(mm::episode))
            p.size == 3 && p[2] == "assets" -> page(req, mm.assetsUnder(subject!!).assets())
            else -> null
        }
    }

    private fun tvss(req: StubRequest): StubReply? {
        // Any non-empty X-PBSAUTH value passes here, whereas the real schedule service refuses a
        // key it does not recognise.
        if (req.headers["x-pbsauth"].isNullOrEmpty()) return StubReply(401, "text/plain", "no API key")
        val p = req.path.removePrefix("/pbs/tvss/").trim('/').split('/')
        if (p.size != 3 || p[1] != "day") return null
        val date = LocalDate.parse(p[2], DateTimeFormatter.BASIC_ISO_DATE)
        // a day of the call sign's file: by date, else by day of week ("sun"), else "default"
        val days = read("pbs/tvss/${p[0].uppercase()}.json")?.asJsonObject ?: return null
        // Unlike the real schedule service, whose listings are those of the asked date, any date
        // gets listings here while the call sign's file exists.
        val day = days[p[2]] ?: days[date.dayOfWeek.name.take(3).lowercase()] ?: days["default"]
        return json(day)
    }

    private fun page(req: StubRequest, list: List<JsonObject>): StubReply {
        val page = req.query["page"]?.toInt() ?: 1
        val size = req.query["page-size"]?.toInt() ?: PAGE_SIZE
        val next = if (page * size < list.size) {
            (req.query + ("page" to "${page + 1}")).entries.joinToString("&", "http://127.0.0.1:${StubServer.PORT}${req.path}?") {
                "${enc(it.key)}=${enc(it.value)}"
            }
        } else null
        return json(JsonObject().apply {
            add("data", JsonArray().apply { list.drop((page - 1) * size).take(size).forEach(::add) })
            add("links", JsonObject().apply { addProperty("next", next) })
        })
    }

    private fun one(value: JsonObject) = json(JsonObject().apply { add("data", value) })

    private fun json(e: JsonElement) = StubReply(200, "application/json", e.toString())

    private fun read(name: String) = File(StubServer.data, name).takeIf { it.isFile }?.let { JsonParser.parseString(it.readText()) }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.attrs() = getAsJsonObject("attributes")
}
