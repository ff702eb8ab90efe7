/*
 * Turns a name and value into XML attribute text of the form name="value" with a trailing space,
 * and appends it to a StringBuilder. The secured variants escape the value with commons-lang3
 * escapeXml11. The Option variants append nothing for None. Each builder method returns the
 * builder, so calls can chain.
 */
package com.dalnorex.pipeline.processor.logic.converters.xml

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implicit helpers used while serializing to XML
 */
object XmlConverterImplicits {

  implicit class StringExtensions(source:String) {
    def securityEscape = StringEscapeUtils.escapeXml11(source)
  }

  /**
   * The value is inserted as given, with no escaping. The trailing space separates this attribute
   * from the next one.
   */
  def toXmlAttribute[T](name:String,value:String) : String = s"""$name="$value" """

  def toXmlAttributeSecured[T](name:String,value:String) : String = s"""$name="${value.securityEscape}" """

  implicit class StringBuilderExt(val sb:StringBuilder) extends AnyVal {

    def appendXmlAttribute[T](name:String,value:T) : StringBuilder = {
      sb.append(toXmlAttribute(name,value.toString))
    }

    def appendXmlAttribute[T](name:String,value:Option[T]) : StringBuilder = {
      value.map{v =>
        sb.append(toXmlAttribute(name,v.toString))
      }.getOrElse(sb)
    }

    def appendXmlAttributeSecured(name:String,value:String) : StringBuilder = {
      // An empty value appends nothing, whereas the plain appendXmlAttribute would write name="".
      if (value.isEmpty)
        sb
      else{
        sb.append(toXmlAttributeSecured(name,value))
      }
    }

    def appendXmlAttributeSecured[T](name:String,value:Option[T]) : StringBuilder = {
      value.map{v =>
        sb.append(toXmlAttributeSecured(name,v.toString))
      }.getOrElse(sb)
    }

    def appendAttributeIfNotDefault[T](name:String,value:T) : StringBuilder = {
      value match {
        // Only the top-level value is checked against the defaults. So 0, 0L, "", None and null
        // add nothing, while Some(0) still falls to the next case and writes name="0".
        case 0 | 0L | "" | None | null => sb
        case Some(v) =>
          sb.append(toXmlAttribute(name,v.toString))
        case _ =>
          sb.append(toXmlAttribute(name,value.toString))
      }
    }

  }

}
