// Stand-in for RBM, the station platform's XML API (stations, station groups, schedules, on-demand programs and
// segments, login and registration), and for the news RSS feeds and the Florida Channel schedule the layouts name;
// over stubs/data/rbm and stubs/data/feeds.
package com.calravel.stubs

import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.File
import java.io.StringWriter
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Base64
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

object RbmRoutes {
    /** While true the user routes answer 503 (RBM down for maintenance). */
    @Volatile
    var unavailable = false

    /** Users registered while the stand-in runs, login to password. */
    private val registered = mutableMapOf<String, String>()

    fun install() {
        StubServer.route("/rbm/") { rbm(it) }
        StubServer.route("/feeds/") { feed(it) }
    }

    private fun rbm(req: StubRequest): StubReply? {
        val p = req.path.removePrefix("/rbm/").removeSuffix(".xml").split('/')
        return when {
            p.size == 2 && p[0] == "stations" -> station(p[1].toIntOrNull(), req)
            p.size == 2 && p[0] == "station_groups" -> group(p[1].toIntOrNull(), req)
            p.size == 3 && p[0] == "stations" && p[2] == "schedules" -> schedules(p[1], req.query.getValue("date"))
            p.size == 3 && p[0] == "stations" && p[2] == "programs" -> programs(p[1].toIntOrNull(), req.query["individual"] == "true")
            p.size == 2 && p[0] == "programs" -> program(p[1].toIntOrNull(), req.query.getValue("from"), req.query.getValue("to"))
            req.method != "POST" -> null
            unavailable -> xml(503, "<errors><error>Service unavailable</error></errors>")
            p == listOf("users", "login") -> login(form(req.body))
            p == listOf("users") -> register(form(req.body))
            else -> null
        }
    }

    private fun station(id: Int?, req: StubRequest): StubReply? {
        val groups = read("rbm/groups.xml")
        if (id.toString() in text(groups.documentElement, "retired-station-ids").split(',')) {
            return xml(400, "<errors><error>ActiveRecord::RecordNotFound</error></errors>")
        }
        return findStation(id)?.let { xml(200, write(withMediaTypes(it, req))) }
    }

    private fun group(id: Int?, req: StubRequest): StubReply? {
        val group = children(read("rbm/groups.xml").documentElement, "station-group").firstOrNull { text(it, "id") == id.toString() }
            ?: return null
        val stations = text(group, "station-ids").split(',').mapNotNull { findStation(it.trim().toIntOrNull()) }
        return xml(200, "<stations>" + stations.joinToString("") { write(withMediaTypes(it, req)) } + "</stations>")
    }

    private fun findStation(id: Int?) = children(read("rbm/stations.xml").documentElement, "station").firstOrNull { text(it, "id") == id.toString() }

    /** RBM sends the streams of the asked media types (the public ones are always asked). */
    private fun withMediaTypes(station: Element, req: StubRequest): Element {
        val types = req.query["media_types[]"].orEmpty().split(',')
        children(station, "streams").flatMap { children(it, "stream") }
            .filter { text(it, "type") !in types && text(it, "type").startsWith("AUTHENTICATED") }
            .forEach { it.parentNode.removeChild(it) }
        return station
    }

    /** The entries of the station's weekly schedule that air on the date's weekday. */
    private fun schedules(stationId: String, date: String): StubReply? {
        val day = LocalDate.parse(date)
        val file = File(StubServer.data, "rbm/schedules/${stationId.toIntOrNull()}.xml").takeIf { it.isFile } ?: return null
        val doc = read(file)
        children(children(doc.documentElement, "list").single(), "schedule")
            .filter { day.dayOfWeek.name.take(3) !in text(it, "weekdays").split(' ') }
            .forEach { it.parentNode.removeChild(it) }
        return xml(200, write(doc.documentElement))
    }

    private fun programs(stationId: Int?, individual: Boolean): StubReply {
        val programs = children(read("rbm/programs.xml").documentElement, "program")
            .filter { text(it, "station-id") == stationId.toString() && (!individual || text(it, "individual") == "true") }
        programs.forEach { p -> children(p, "segments").forEach { p.removeChild(it) } }
        return xml(200, "<programs>" + programs.joinToString("") { write(it) } + "</programs>")
    }

    /** The program with its segments aired from..to (dates, inclusive); a segment's days-ago gives its air-date. */
    private fun program(id: Int?, from: String, to: String): StubReply? {
        val program = children(read("rbm/programs.xml").documentElement, "program").firstOrNull { text(it, "id") == id.toString() }
            ?: return null
        val range = LocalDate.parse(from)..LocalDate.parse(to)
        for (segment in children(program, "segments").flatMap { children(it, "segment") }) {
            val airDate = LocalDate.now().minusDays(text(segment, "days-ago").toLong())
            if (airDate in range) {
                children(segment, "days-ago").single().let { d ->
                    segment.replaceChild(segment.ownerDocument.createElement("air-date").apply { textContent = airDate.toString() }, d)
                }
            } else {
                segment.parentNode.removeChild(segment)
            }
        }
        return xml(200, write(program))
    }

    private fun users(): Map<String, String> =
        children(read("rbm/users.xml").documentElement, "user").associate { text(it, "login") to text(it, "password") } + registered

    private fun login(form: Map<String, String>): StubReply =
        if (form["login"] != null && users()[form["login"]] == form["password"]) xml(200, "<user><login>${form["login"]}</login></user>")
        else xml(401, "<errors><error>Invalid login or password</error></errors>")

    private fun register(form: Map<String, String>): StubReply {
        val email = form["email"].orEmpty()
        val password = form["password"].orEmpty()
        return when {
            email.isEmpty() -> xml(422, "<errors><error>Email can't be blank</error></errors>")
            password.length < 4 -> xml(422, "<errors><error>Password is too short</error></errors>")
            // an existing account: with its password the login is taken, with another one the credentials are refused
            users()[email] == password -> xml(422, "<errors><error>Login has already been taken</error></errors>")
            email in users() -> xml(401, "<errors><error>Invalid login or password</error></errors>")
            else -> {
                registered[email] = password
                xml(201, "<user><login>$email</login></user>")
            }
        }
    }

    /** RSS feeds (members.xml needs the basic auth of an RBM user), pages, images, and the Florida Channel schedule dated today. */
    private fun feed(req: StubRequest): StubReply? {
        val name = req.path.removePrefix("/feeds/")
        if (name == "members.xml") {
            val auth = req.headers["authorization"]?.removePrefix("Basic ")
                ?.let { runCatching { String(Base64.getDecoder().decode(it)).split(':', limit = 2) }.getOrNull() }
            if (auth == null || users()[auth[0]] != auth.getOrNull(1)) return StubReply(401, "text/plain", "authentication required")
        }
        if (name == "florida/schedule.xml") {
            val doc = read("feeds/$name")
            val zone = ZoneId.of("US/Eastern")
            children(doc.documentElement, "program").flatMap { children(it, "airtime") }.forEach {
                it.textContent = ZonedDateTime.of(LocalDate.now(zone), LocalTime.parse(it.textContent), zone).toOffsetDateTime().toString()
            }
            return xml(200, write(doc.documentElement))
        }
        val type = when {
            name.endsWith(".html") -> "text/html"
            name.endsWith(".png") -> "image/png"
            else -> "application/rss+xml"
        }
        return StubServer.file("feeds/$name", type)
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
        val kv = it.split('=', limit = 2)
        java.net.URLDecoder.decode(kv[0], "UTF-8") to java.net.URLDecoder.decode(kv[1], "UTF-8")
    }

    private fun read(name: String): Document = read(File(StubServer.data, name))

    private fun read(file: File): Document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)

    private fun children(e: Element, tag: String): List<Element> =
        (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }

    private fun text(e: Element, tag: String): String = children(e, tag).firstOrNull()?.textContent?.trim().orEmpty()

    private fun write(e: Element): String = StringWriter().also {
        TransformerFactory.newInstance().newTransformer().apply { setOutputProperty("omit-xml-declaration", "yes") }
            .transform(DOMSource(e), StreamResult(it))
    }.toString()

    private fun xml(status: Int, body: String) = StubReply(status, "application/xml", body)
}
