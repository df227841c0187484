/*
 * Wraps JAXP parsing: the builder holds an XML string, and parseWithXpath parses it into a DOM
 * Document and passes it, with a new XPath, to the caller's query.
 */
package com.calravel.commons.xml.dom

import org.w3c.dom.Document
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory

/** Parses XML and queries it with XPath: `Dom.with().input(xml).parseWithXpath { document, xpath -> … }`. */
object Dom {
    @JvmStatic
    fun with() = Builder()

    class Builder {
        private var xml = ""

        fun input(xml: String) = apply { this.xml = xml }

        fun <T> parseWithXpath(query: XpathQuery<T>): T {
            // A new factory, builder and XPath are made on each call, so one Builder can parse
            // again after input changes; parse errors propagate to the caller.
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
            return query.apply(document, XPathFactory.newInstance().newXPath())
        }
    }

    fun interface XpathQuery<T> {
        @Throws(XPathExpressionException::class)
        fun apply(document: Document, xpath: XPath): T
    }
}
