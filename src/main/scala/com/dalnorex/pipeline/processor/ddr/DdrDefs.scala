package com.dalnorex.pipeline.processor.ddr

import org.apache.commons.lang3.StringUtils

object DdrDefs {
  final val unknownDevice = new DeviceData(DeviceCategory.Unknown, "")

  final val DefaultSmartphoneWidth = 23
  final val DefaultSmartphoneHeight = 40
  final val DefaultTabletWidth = 58
  final val DefaultTabletHeight = 77

  private[this] val replacePattern = {
    // remove the culture name (en-us etc)
    val cultureNamePattern = """( [a-z]{2}-[A-Za-z]{2}($|;))|( \w\w-;)|( -\w\w;)"""

    // removes the "U", "I" and "N" special tokens and parts of the rv attribute
    val revisionAndOtherAttributesPattern = """( [U|I|N];)|(; rv:\d[\.|\d]+)"""

    s"""$revisionAndOtherAttributesPattern|$cultureNamePattern"""
  }
  final val removeCultureAndAttributesRegex = replacePattern.r
  final val weirdAndroidUserAgentRegex = "/V\\d\\S* Linux".r
  final val removeAndroidVersionRegex = "Linux;( U;)? Android \\d+\\.\\d+(\\.\\d+)?[^;]*;".r
  final val removeAndroidBuildVersionRegex = """ (Build|Android|Browser|Release|)/[^\s]*""".r
  final val roboformAndroidPattern1 = """Android; (?:Device/)?(\S+);? RoboForm""".r
  final val roboformAndroidPattern2 = """X11; Linux x86_64; (?:Device/)?(\S+);? RoboForm""".r

  def generateDeviceCacheKey(userAgent: String): String = {
    // remove all words that are not unique per device
    // for example, Chrome versions, Safari version, mobile Safari version, Firefox version, etc..
    var reducedUA = StringUtils.indexOfIgnoreCase(userAgent, "Mozilla") match {
      case -1 =>
        // Weird android (ICS) user agent e.g. Opera/9.80 (Android; OPM/V4.0.2ze Linux; Opera Mobi/ADR-1210151607; U; he) Presto/2.10.254 Version/12.00
        // In this case we want to get rid of suffixes only
        weirdAndroidUserAgentRegex.findFirstMatchIn(userAgent) match {
          // Keeps only the text before the first "/V<version> Linux".
          case Some(suffixMatch) => userAgent.substring(0, suffixMatch.start)
          case _ => userAgent
        }
      case 0 =>
        // The UA starts with Mozilla. Remove Mozilla, and than remove the platform (stay only with the stuff inside the first parenthesis on the LEFT.
        val withoutMozilla = userAgent.drop(12)
        trimParenthesis(withoutMozilla)
      case index =>
        // the UA does not start with Mozilla, so don't dig in parenthesis
        userAgent.drop(index + 12)
    }

    reducedUA = removeCultureAndAttributesRegex.replaceAllIn(reducedUA, "")
    if (reducedUA.contains("Android")) {
      // The Android regex needs the "Linux;" prefix, so this runs only after the culture tokens
      // are removed.
      reducedUA = removeAndroidVersionRegex.replaceFirstIn(reducedUA, "Android;")

      // remove the wv suffix if exists
      if (reducedUA.endsWith("; wv")) {
        // Four characters, the length of "; wv".
        reducedUA = reducedUA.substring(0, reducedUA.length - 4)
      }

      // remove the build version
      reducedUA = removeAndroidBuildVersionRegex.replaceAllIn(reducedUA, "")

      // In case of Roboform on android - use only the device as cache key
      for (suffixMatch <- roboformAndroidPattern1.findFirstMatchIn(reducedUA)) {
        // Replaces the whole key, so every Roboform UA of one device shares an entry.
        reducedUA = "ANDROID; " + suffixMatch.group(1)
      }
    } else {
      for (suffixMatch <- roboformAndroidPattern2.findFirstMatchIn(reducedUA)) {
        reducedUA = "ANDROID; " + suffixMatch.group(1)
      }
    }

    // Strips any leading or trailing ';' and ' ' characters, and upper-cases so case differences
    // give the same key.
    StringUtils.strip(reducedUA, "; ").toUpperCase
  }

  def trimParenthesis(txt: String): String = {
    // Going over the string from left to right. Counting any '(' as +1 and any ')' as -1.
    // When the counter reaches '0' again - return only the content from inside of the FIRST parenthesis
    var opened = 0
    var firstParenthesis = -1
    var i = 0
    var found = false
    while (i < txt.length && !found) {
      txt.charAt(i) match {
        case '(' =>
          // Only the first '(' is recorded; nested ones just raise the depth.
          firstParenthesis = if(firstParenthesis == -1) i else firstParenthesis
          opened += 1
        case ')' =>
          opened -= 1
        case _ =>
      } // end of match

      // Checked after every character; opened returns to zero exactly at the ')' matching the
      // first '('.
      found = firstParenthesis != -1 && opened == 0
      // stop on the closing parenthesis so it is excluded from the result
      if (!found) {
        i += 1
      }
    } // end of while

    if (firstParenthesis == -1) {
      txt
    } else {
      // Once found, i is the index of the matching ')', so the result ends just before it. If the
      // parentheses never balance, i ends at txt.length and the result runs to the end of the
      // string.
      txt.substring(firstParenthesis + 1, Math.min(firstParenthesis + i, i))
    }
  }
}
