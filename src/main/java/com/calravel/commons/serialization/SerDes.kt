/*
 * Maps XML text onto Java objects by reflection. deserialize parses the text to a DOM root, and
 * bind walks it. A list type collects one bound child per element, and a leaf element of a scalar
 * type becomes a value. Any other type is created with its no-arg constructor and filled by
 * matching each child's dashed tag to a field, looking up superclasses and also trying an
 * is-prefixed name, and skipping unknown tags. The SerDes enum only hands out this XML binder.
 */
package com.calravel.commons.serialization

import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date
import javax.xml.parsers.DocumentBuilderFactory

enum class SerDes {
    XML;

    fun get(): XmlSerDes = XmlSerDes
}

/** Binds Rails-style XML (dashed element names; list elements hold one element per item) to the fields of a class. */
object XmlSerDes {
    /**
     * A root element marked nil gives null; otherwise type.cast throws if the bound object is not
     * a T.
     */
    fun <T> deserialize(content: String, type: Class<T>): T = type.cast(bind(root(content), type))

    /**
     * Builds a new parser for each call, with the factory's default settings.
     */
    fun root(content: String): Element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(InputSource(StringReader(content))).documentElement

    fun children(e: Element): List<Element> =
        (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<Element>()

    fun bind(e: Element, type: Type): Any? {
        // A wildcard such as ? extends Item is bound as its upper bound.
        if (type is WildcardType) return bind(e, type.upperBounds[0])
        if (type is ParameterizedType && type.rawType == List::class.java) {
            // The child tag names are ignored here: a list element with two item children gives a
            // list of two entries, each bound as the list's element type.
            return children(e).mapTo(ArrayList()) { bind(it, type.actualTypeArguments[0]) }
        }
        val cls = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        val items = children(e)
        if (items.isEmpty() && isScalar(cls)) {
            // nil="true" gives null; otherwise the trimmed text is converted, so a count element
            // holding " 7 " bound to an Int gives 7.
            return if (e.getAttribute("nil") == "true") null else scalar(e.textContent.trim(), cls)
        }
        // The no-arg constructor can be private, since it is made accessible first.
        val obj = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (item in items) {
            // Dashed tags become camelCase names, so created-at looks for createdAt; a tag with no
            // matching field is skipped.
            val field = field(cls, item.tagName.split('-').mapIndexed { i, s -> if (i == 0) s else s.replaceFirstChar(Char::uppercaseChar) }.joinToString("")) ?: continue
            val value = bind(item, field.genericType)
            // A null value is not set on a primitive field, which keeps that field's default.
            if (value != null || !field.type.isPrimitive) field.set(obj, value)
        }
        return obj
    }

    private fun field(cls: Class<*>?, name: String): Field? = cls?.let { c ->
        c.declaredFields.firstOrNull { it.name == name || it.name == "is" + name.replaceFirstChar(Char::uppercaseChar) }
            ?.apply { isAccessible = true } ?: field(c.superclass, name)
    }

    /**
     * A class is scalar if it is primitive, an enum, any java.* class, or a class with a public
     * constructor taking one String.
     */
    private fun isScalar(cls: Class<*>) = cls.isPrimitive || cls.isEnum || cls.name.startsWith("java.") ||
        cls.constructors.any { it.parameterTypes.contentEquals(arrayOf(String::class.java)) }

    private fun scalar(text: String, cls: Class<*>): Any? = when {
        cls == String::class.java -> text
        // Empty text gives null for every type except String, which keeps the empty text.
        text.isEmpty() -> null
        cls == Int::class.java || cls == Int::class.javaObjectType -> text.toInt()
        cls == Long::class.java || cls == Long::class.javaObjectType -> text.toLong()
        // toBoolean is true only for "true", ignoring case; any other text gives false.
        cls == Boolean::class.java || cls == Boolean::class.javaObjectType -> text.toBoolean()
        cls == Float::class.java || cls == Float::class.javaObjectType -> text.toFloat()
        cls == Double::class.java || cls == Double::class.javaObjectType -> text.toDouble()
        // Exactly ten characters is read as a yyyy-MM-dd date at midnight in the device's zone;
        // any other text must be an ISO date-time with an offset.
        cls == Date::class.java -> Date(
            if (text.length == 10) LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
            else OffsetDateTime.parse(text).toInstant().toEpochMilli()
        )
        // Enum text is matched loosely by enumOf, and text that matches no constant gives null.
        cls.isEnum -> enumOf(cls, text)
        else -> cls.getConstructor(String::class.java).newInstance(text)
    }

    /** Enum constant by name, ignoring case, dashes and underscores ("inAppDescription" = IN_APP_DESCRIPTION). */
    fun enumOf(cls: Class<*>, text: String): Any? {
        // Removes underscores, dashes and spaces and lowercases the rest, so in-app-description
        // and IN_APP_DESCRIPTION both become inappdescription.
        fun norm(s: String) = s.replace("_", "").replace("-", "").replace(" ", "").lowercase()
        // enumConstants is null for a class that is not an enum, which gives null here.
        return cls.enumConstants?.firstOrNull { norm((it as Enum<*>).name) == norm(text) }
    }
}
