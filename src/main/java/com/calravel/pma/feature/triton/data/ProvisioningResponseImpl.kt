/*
 * Reads the whole stream into a string, parses it as XML and reads each field with XPath.
 */
package com.calravel.pma.feature.triton.data

import com.calravel.commons.xml.dom.Dom
import com.calravel.pma.feature.triton.entity.Triton
import java.io.InputStream

/** Reads the first mount point of a Triton provisioning (`live_stream_config`) answer; null unless its status is 200. */
object ProvisioningResponseImpl {
    @JvmStatic
    fun parse(input: InputStream): Triton.ProvisioningResponse? =
        Dom.with().input(input.bufferedReader().readText()).parseWithXpath { doc, xpath ->
            fun value(path: String) = xpath.evaluate("//mountpoint[1]/$path", doc)
            // Any other status code, or none at all, yields null.
            if (value("status/status-code") != "200") return@parseWithXpath null
            Triton.ProvisioningResponse().apply {
                serverIp = value("servers/server[1]/ip")
                // Server and port come from the first server and its first port, and the protocol
                // is that port's type attribute.
                serverPort = value("servers/server[1]/ports/port[1]")
                serverProtocol = value("servers/server[1]/ports/port[1]/@type")
                mount = value("mount")
                streamSuffix = value("metadata/sse-sideband/@streamSuffix")
                metadataSuffix = value("metadata/sse-sideband/@metadataSuffix")
            }
        }
}
