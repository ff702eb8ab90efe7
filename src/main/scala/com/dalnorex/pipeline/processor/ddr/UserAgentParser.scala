/*
 * Classifies a user-agent string as DeviceData using cheap substring checks for Windows, Apple,
 * Chrome OS and Android, and consults the injected DeviceResolver only when no check matches or a
 * match asks for resolving. Each check yields a ParsingMatch, tried in fixed order, so a string
 * containing both "Windows" and "iPhone" is classed as Windows. A final match returns its canned
 * data at once. A match that needs resolving calls the resolver and merges the result with the
 * hint through fixDeviceData.
 */
package com.dalnorex.pipeline.processor.ddr

import com.dalnorex.pipeline.processor.ddr.DdrDefs.trimParenthesis
import com.dalnorex.pipeline.processor.ddr.UserAgentParser.ParsingMatch
import org.apache.commons.lang3.StringUtils

import scala.concurrent.{ExecutionContext, Future}
import scala.util.control.NonFatal
import scala.util.matching.Regex

trait DeviceResolver {
  def resolve(userAgent: String): Future[DeviceData]
}

object UserAgentParser {

  /**
   * needResolving true marks deviceData as a partial hint to merge with the resolver's answer;
   * false marks it as the final answer.
   */
  case class ParsingMatch(needResolving: Boolean, deviceData: Option[DeviceData])

  final val chromeOs = DeviceData(DeviceCategory.PersonalComputer, "Chrome OS")
  final val iPhone = DeviceData(DeviceCategory.Smartphone, "iOS", "Apple", "Apple iPhone", "iPhone").withDefaultSize
  final val iPad = DeviceData(DeviceCategory.Tablet, "iOS", "Apple", "Apple iPad", "iPad").withDefaultSize
  final val iPod = DeviceData(DeviceCategory.Smartphone, "iOS", "Apple", "Apple iPod Touch", "iPod Touch").withDefaultSize
  final val macintosh = DeviceData(DeviceCategory.PersonalComputer, "OSX", "Apple", "Apple Macintosh", "Macintosh").withDefaultSize
  final val genericWindowsPhone = DeviceData(DeviceCategory.Smartphone, "Windows").withDefaultSize
  final val windowsDesktop = DeviceData(DeviceCategory.PersonalComputer, "Windows").withDefaultSize
  final val windowsTablet = DeviceData(DeviceCategory.Tablet, "Windows").withDefaultSize

  /**
   * Windows phone and tablet hints still need resolving; desktop, Chrome OS and Apple matches are
   * final.
   */
  final val genericWindowsPhoneMatch = ParsingMatch(true, Some(genericWindowsPhone))
  final val genericWindowsTabletMatch = ParsingMatch(true, Some(windowsTablet))
  final val windowsDesktopMatch = ParsingMatch(false, Some(windowsDesktop))
  final val chromeOsMatch = ParsingMatch(false, Some(chromeOs))
  final val iPhoneMatch = ParsingMatch(false, Some(iPhone))
  final val iPadMatch = ParsingMatch(false, Some(iPad))
  final val iPodMatch = ParsingMatch(false, Some(iPod))
  final val macMatch = ParsingMatch(false, Some(macintosh))
}

class UserAgentParser(resolver: DeviceResolver)(implicit ec: ExecutionContext) extends DeviceResolver {

  /**
   * Finds text such as "Windows NT 10.0" or "Windows 7" for getMatchWithExactWindowsOs.
   */
  final val windowsOsPattern: Regex = "Windows( NT)? \\d+(\\.\\d+)?".r

  override def resolve(userAgent: String): Future[DeviceData] = {
    if (userAgent == "")
      Future.successful(DdrDefs.unknownDevice)
    else
      // A Future from resolveInternal that fails non-fatally becomes unknownDevice, so callers
      // always get a successful Future.
      resolveInternal(userAgent).recoverWith{case NonFatal(ex) => Future.successful(DdrDefs.unknownDevice)}
  }

  def resolveInternal(userAgent: String): Future[DeviceData] = {
    val parseResult = tryMatchWindows(userAgent)
      .orElse(tryMatchApple(userAgent))
      .orElse{
        // Trimming runs only after the Windows and Apple checks both miss.
        val reducedUserAgent = trimUserAgent(userAgent)
        if (reducedUserAgent.contains("CrOS")) {
          Some(UserAgentParser.chromeOsMatch)
        } else {
          tryMatchAndroid(userAgent, reducedUserAgent)
        }
      }

    parseResult match {
      case None =>
        resolver.resolve(userAgent)

      // With no hint, the resolver's result is returned unchanged.
      case Some(ParsingMatch(true, None)) =>
        resolver.resolve(userAgent)

      case Some(ParsingMatch(true, someHintDeviceData)) =>
        resolver.resolve(userAgent).map(ddr => fixDeviceData(ddr, someHintDeviceData).withDefaultSize)

      case Some(ParsingMatch(false, Some(deviceData))) =>
        Future.successful(deviceData.withDefaultSize)
    }
  }

  /**
   * Merges a hint into resolver output. The category is taken from the hint only when the resolver
   * says Unknown. An Android hint overrides any non-Android OS; otherwise the OS is filled only
   * when empty or "Unknown". The model is filled the same way if the hint has one. Example:
   * resolver (Unknown, "Linux", "Unknown") with hint (Smartphone, "Android", "Pixel 4") gives
   * (Smartphone, "Android", "Pixel 4").
   */
  def fixDeviceData(data: DeviceData, hintData: Option[DeviceData]): DeviceData = {
    hintData match {
      case Some(hint) =>
        val fixCategory = if (data.deviceType == DeviceCategory.Unknown && hint.deviceType != DeviceCategory.Unknown)
          data.copy(deviceType = hint.deviceType)
        else
          data

        val fixOs = if (hint.os == "Android" && data.os != "Android")
          fixCategory.copy(os = hint.os)
        else if ((data.os == "" || data.os == "Unknown") && hint.os != "")
          fixCategory.copy(os = hint.os)
        else
          fixCategory

        if (data.modelName == "" || data.modelName == "Unknown") {
          if (hint.modelName == "")
            fixOs
          else
            fixOs.copy(modelName = hint.modelName)
        } else
          fixOs

      case None => data
    }
  }

  def trimUserAgent(userAgent: String): String = {
    if (userAgent.startsWith("Mozilla")) {
      // Skips the 12-character "Mozilla/5.0 " prefix. If no "(" follows, the input is returned
      // unchanged, which tryMatchAndroid reads as having no device details.
      val uaAfterMozilla = userAgent.drop(12)
      if (!uaAfterMozilla.startsWith("(")) {
        userAgent
      } else {
        trimParenthesis(uaAfterMozilla)
      }
    } else {
      userAgent
    }
  }

  def tryMatchWindows(userAgent: String): Option[ParsingMatch] = {
    // "windows" matches in any case, but "Windows Phone" and "ARM;" must match exactly; "ARM;"
    // marks a tablet.
    if (StringUtils.containsIgnoreCase(userAgent, "windows") || userAgent.contains("WOW64")) {
      if (userAgent.contains("Windows Phone")) {
        Some(UserAgentParser.genericWindowsPhoneMatch)
      } else if (userAgent.contains("ARM;")) {
        Some(UserAgentParser.genericWindowsTabletMatch)
      } else {
        Some(UserAgentParser.windowsDesktopMatch)
      }
    } else {
      None
    }
  }

  def getMatchWithExactWindowsOs(userAgent: String) = {
    val os = windowsOsPattern.findFirstIn(userAgent) match {
      case Some(osName) => osName
      case None => "Windows"
    }

    // Here os is the matched text, e.g. "Windows NT 6.3", or plain "Windows" when the pattern
    // misses.
    if (userAgent.contains("ARM;")) {
      Some(ParsingMatch(true, Some(DeviceData(DeviceCategory.Tablet, os))))
    } else {
      Some(ParsingMatch(false, Some(DeviceData(DeviceCategory.PersonalComputer, os))))
    }
  }

  def tryMatchApple(userAgent: String) = {
    // Option(null) yields None when nothing matches. iPhone needs a leading "(" and is checked
    // first, so a string with both "(iPhone" and "iPad" is an iPhone.
    Option(if (StringUtils.containsIgnoreCase(userAgent, "(iPhone"))
      UserAgentParser.iPhoneMatch
    else if (StringUtils.containsIgnoreCase(userAgent, "iPad"))
      UserAgentParser.iPadMatch
    else if (StringUtils.containsIgnoreCase(userAgent, "iPod"))
      UserAgentParser.iPodMatch
    else if (StringUtils.containsIgnoreCase(userAgent, "Macintosh") || StringUtils.containsIgnoreCase(userAgent, "Mac OS X"))
      UserAgentParser.macMatch
    else
      null
    )
  }

  def tryMatchAndroid(userAgent: String, reducedUserAgent: String): Option[ParsingMatch] = {
    if (reducedUserAgent.contains("Android")) {
      // Equality means trimUserAgent found no parenthesised section.
      val deviceData = if (reducedUserAgent == userAgent){ //no device data
        Some(DeviceData(DeviceCategory.Smartphone, "Android").withDefaultSize)
      } else {
        // The last "; " segment is taken as the model, e.g. "Linux; Android 10; Pixel 4" gives
        // "Pixel 4". A Firefox "rv:" token is not a model and is dropped.
        val deviceName = StringUtils.substringAfterLast(reducedUserAgent, "; ")
        if (deviceName.startsWith("rv:")) {
          Some(DeviceData(DeviceCategory.Smartphone, "Android").withDefaultSize)
        } else {
          Some(DeviceData(DeviceCategory.Smartphone, "Android", modelName = deviceName).withDefaultSize)
        }
      }
      // Android matches always ask the resolver, with this data as the hint.
      Some(ParsingMatch(true, deviceData))
    } else {
      None
    }
  }
}
