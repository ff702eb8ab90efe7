/*
 * Uses the Reflections library to scan the UserEventCode annotation's package for classes carrying
 * that annotation. It maps each listed code to the names of every class that lists it. Lookups
 * choose, by version bounds, one class name for a code. They throw UnknownUserEventCodeException
 * when the code is unmapped or no class fits the version.
 */
package com.dalnorex.pipeline.wrmodel.core

import com.dalnorex.pipeline.wrmodel.exceptions.UnknownUserEventCodeException
import com.dalnorex.pipeline.wrmodel.parsers._
import org.reflections.Reflections

import scala.collection.mutable
import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

object UserEventRegistrar {

  /**
   * Evaluated when the object is first used, so the classpath scan runs once and its result stays
   * fixed afterwards.
   */
  private val parsersByCode = getParsersByCode

  private def getParsersByCode = {
    val parsersMap = mutable.Map[String, ListBuffer[String]]()

    GetUserEventTypes.foreach(classInfo => {
      val codes = classInfo.getAnnotation(classOf[UserEventCode]).codes()

      codes.foreach(code => {

        val classNames =
          parsersMap getOrElse(code, {
            val lst = new ListBuffer[String]()
            parsersMap.put(code, lst)
            lst
          })

        classNames.append(classInfo.getName)
      })
    })

    parsersMap
  }

  /**
   * Bounds are inclusive, and a missing annotation leaves that side open: ValidFromVersion 12 with
   * ValidUntilVersion 14 accepts 12, 13 and 14. The first matching name wins, in the order the
   * names were appended.
   */
  private def findParserForVersion(parserClassNames:Iterable[String], version:Int): Option[String] = {
    parserClassNames.find(name => {
      val clazz = Class.forName(name)

      val validFrom = clazz.getAnnotationsByType(classOf[ValidFromVersion]).headOption match {
        case Some(a) => a.version <= version
        case None => true
      }

      val validUntil = clazz.getAnnotationsByType(classOf[ValidUntilVersion]).headOption match {
        case Some(a) => a.version >= version
        case None => true
      }

      validFrom && validUntil
    })
  }

  def GetParserTypeForUserEventCode(actionCode:String, protocolVersion:Int) : Class[_] = {
    parsersByCode.
      get(actionCode).
      flatMap(findParserForVersion(_, protocolVersion)) match {
      case Some(className) => Class.forName(className)
      case None => throw new UnknownUserEventCodeException(actionCode)
    }
  }

  /**
   * Unlike CTMessageParser's cache, each call creates a fresh instance through the no-argument
   * constructor.
   */
  def GetNewParserForUserEventCode(actionCode:String, protocolVersion:Int) : IUserEventParser= {

    val clazz = GetParserTypeForUserEventCode(actionCode, protocolVersion)
    clazz.newInstance().asInstanceOf[IUserEventParser]
  }

  private def GetUserEventTypes: Iterable[Class[_]] = {
    val reflections = new Reflections(classOf[UserEventCode].getPackage.getName)
    reflections.getTypesAnnotatedWith(classOf[UserEventCode]).asScala
  }

}
