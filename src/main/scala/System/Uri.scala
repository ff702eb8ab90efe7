/*
 * Turns an absolute URI string into one canonical form and decodes percent-escapes. The Uri
 * constructor calls canonicalize once. It lower-cases the scheme, splits the string with
 * UriPattern and normalizes the authority through canonicalAuthority. It then escapes the path,
 * query and fragment through escape, and removes dot segments for schemes listed in DefaultPorts.
 * UnescapeDataString works the other way: it gathers adjacent %XX escapes into runs so that
 * appendDecoded can decode multi-byte UTF-8 together. isEscape is shared by both directions, so an
 * escape that escape keeps is one that UnescapeDataString decodes.
 */
package System

import java.nio.ByteBuffer
import java.nio.charset.{CharacterCodingException, StandardCharsets}
import java.util.Locale

import scala.collection.mutable.ArrayBuffer

/**
 * Extends IllegalArgumentException, so a handler for that type also catches every URI parse
 * failure raised here.
 */
class UriFormatException(message: String) extends IllegalArgumentException(message)

/**
 * An absolute URI. The constructor throws UriFormatException for relative or invalid input.
 */
class Uri(uriString: String) {
  /**
   * Computed at construction, so a bad string makes the constructor throw rather than a later
   * AbsoluteUri call.
   */
  private val absoluteUri = Uri.canonicalize(uriString)

  /**
   * The canonical form: characters not allowed in a URI escaped as UTF-8, scheme and host in lower
   * case, the scheme's default port dropped, dot segments removed and an empty path given as "/".
   */
  def AbsoluteUri: String = absoluteUri
}

object Uri {
  /**
   * The scheme must start with a letter. Group 2 is set only when "//" is present, which is how
   * canonicalize tells "no authority" from an empty one. Query and fragment keep their leading '?'
   * and '#'. A match in a case pattern must cover the whole string.
   */
  private val UriPattern = """([A-Za-z][A-Za-z0-9+.\-]*):(//([^/?#]*))?([^?#]*)(\?[^#]*)?(#.*)?""".r
  /**
   * Being listed here also makes a scheme hierarchical. Such a URI needs a host, has its
   * backslashes turned into slashes and has its dot segments removed. A port equal to the value
   * here is dropped.
   */
  private val DefaultPorts = Map("http" -> 80, "https" -> 443, "ftp" -> 21, "ws" -> 80, "wss" -> 443)
  /**
   * '%' is absent, so escape keeps a '%' only when it starts a valid escape.
   */
  private val Allowed = ('a' to 'z').mkString + ('A' to 'Z').mkString + ('0' to '9').mkString + "-._~:/?#[]@!$&'()*+,;="
  /**
   * Reading accepts hex digits in either case. Writing uses only the first 16 characters, so the
   * escapes produced are upper case.
   */
  private val HexDigits = "0123456789ABCDEFabcdef"

  /**
   * Decodes every %XX escape, with runs of escapes read as UTF-8. '+' stays a '+', and malformed
   * escapes or invalid UTF-8 bytes stay as written.
   */
  def UnescapeDataString(s: String): String = {
    val result = new java.lang.StringBuilder(s.length)
    var i = 0
    while (i < s.length) {
      // A run is decoded as a whole, so "%C3%A9" becomes one "é" rather than two invalid bytes.
      if (isEscape(s, i)) {
        val runStart = i
        while (isEscape(s, i))
          i += 3
        appendDecoded(s.substring(runStart, i), result)
      } else {
        // Any other character, including '+' and a '%' not followed by two hex digits, is copied
        // unchanged.
        result.append(s.charAt(i))
        i += 1
      }
    }
    result.toString
  }

  /**
   * The bounds check means a '%' in either of the last two positions is never an escape.
   */
  private def isEscape(s: String, i: Int): Boolean =
    i + 2 < s.length && s.charAt(i) == '%' && HexDigits.indexOf(s.charAt(i + 1)) >= 0 && HexDigits.indexOf(s.charAt(i + 2)) >= 0

  // run is a sequence of "%XX" escapes. Each complete and valid UTF-8 sequence is decoded; a byte
  // that starts none is kept as its escape.
  private def appendDecoded(run: String, result: java.lang.StringBuilder): Unit = {
    // toByte wraps values above 0x7F to negatives, hence the "& 0xff" on the lead byte below.
    val bytes = run.grouped(3).map(e => Integer.parseInt(e.substring(1), 16).toByte).toArray
    var i = 0
    while (i < bytes.length) {
      val lead = bytes(i) & 0xff
      // A continuation byte (0x80 to 0xBF) gets length 2 here, fails to decode, and so falls back
      // to its escape.
      val length = if (lead < 0x80) 1 else if (lead < 0xe0) 2 else if (lead < 0xf0) 3 else 4
      val decoded =
        // A sequence cut off by the end of the run is not decoded; only its first byte is kept as
        // an escape, and the next byte is tried again.
        if (i + length > bytes.length) None
        else try {
          // A fresh decoder reports malformed input by throwing, whereas new String would put
          // U+FFFD in its place.
          Some(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, i, length)).toString)
        } catch {
          case _: CharacterCodingException => None
        }
      decoded match {
        case Some(text) =>
          result.append(text)
          i += length
        case None =>
          // Copies the original three characters, keeping their case, and skips just one byte. For
          // example, "%FF%41" gives "%FFA".
          result.append(run, i * 3, i * 3 + 3)
          i += 1
      }
    }
  }

  private def canonicalize(uriString: String): String = {
    val trimmed = uriString.trim
    val schemeEnd = trimmed.indexOf(':')
    // A leading ':' or no ':' at all leaves the scheme empty; UriPattern then fails to match, and
    // the string is rejected.
    val scheme = if (schemeEnd > 0) trimmed.substring(0, schemeEnd).toLowerCase(Locale.ROOT) else ""
    val hierarchical = DefaultPorts.contains(scheme)
    val input = if (hierarchical) trimmed.replace('\\', '/') else trimmed

    input match {
      case UriPattern(_, slashes, authority, path, query, fragment) =>
        if (hierarchical && (authority == null || authority.isEmpty))
          throw new UriFormatException(s"Invalid URI: The hostname could not be parsed: $uriString")
        // Without "//" no authority is written at all, as for "mailto:a@b".
        val authorityPart = if (slashes == null) "" else "//" + canonicalAuthority(scheme, authority, uriString)
        val escapedPath = escape(path)
        val pathPart =
          // Escaping runs before dot-segment removal, so an escaped dot such as "%2E" is not taken
          // as a dot segment.
          if (slashes != null && escapedPath.isEmpty) "/"
          else if (hierarchical) removeDotSegments(escapedPath)
          else escapedPath
        scheme + ":" + authorityPart + pathPart + Option(query).map(escape).getOrElse("") + Option(fragment).map(escape).getOrElse("")
      case _ =>
        throw new UriFormatException(s"Invalid URI: The format of the URI could not be determined: $uriString")
    }
  }

  /**
   * Example for http: "u@Host:8080" gives "u@host:8080". Splitting at the last '@' keeps any
   * earlier '@' inside the user info.
   */
  private def canonicalAuthority(scheme: String, authority: String, uriString: String): String = {
    val at = authority.lastIndexOf('@')
    val userInfo = if (at >= 0) escape(authority.substring(0, at + 1)) else ""
    val hostPort = authority.substring(at + 1)
    // For a bracketed host, hostEnd is one past ']', or 0 when ']' is missing. Otherwise the host
    // ends at the first ':'.
    val hostEnd = if (hostPort.startsWith("[")) hostPort.indexOf(']') + 1 else hostPort.indexOf(':') match {
      case -1 => hostPort.length
      case colon => colon
    }
    val host = hostPort.substring(0, hostEnd)
    val port = hostPort.substring(hostEnd)

    val validHost = host.startsWith("[") || host.forall(c => Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0)
    // "&&" binds first: an empty host is rejected only for schemes in DefaultPorts, while a bad
    // host character is rejected for any scheme. Bracketed hosts skip the character check.
    if (hostEnd <= 0 && DefaultPorts.contains(scheme) || !validHost)
      throw new UriFormatException(s"Invalid URI: The hostname could not be parsed: $uriString")

    val portPart =
      // A bare ':' with no digits is dropped, the same as no port.
      if (port.isEmpty || port == ":") ""
      else {
        val digits = port.substring(1)
        // Checking the length before toInt keeps long digit strings from overflowing Int.
        if (!digits.forall(c => c >= '0' && c <= '9') || digits.length > 5 || digits.toInt > 65535)
          throw new UriFormatException(s"Invalid URI: Invalid port specified: $uriString")
        // toInt strips leading zeros, so ":0443" on https disappears and ":08080" on http becomes
        // ":8080".
        if (DefaultPorts.get(scheme).contains(digits.toInt)) "" else ":" + digits.toInt
      }

    // Only the host is lower-cased; user info and port keep their form.
    userInfo + host.toLowerCase(Locale.ROOT) + portPart
  }

  // Keeps characters allowed in a URI and valid %XX escapes; escapes the rest as UTF-8.
  private def escape(s: String): String = {
    val result = new java.lang.StringBuilder(s.length)
    var i = 0
    while (i < s.length) {
      val c = s.charAt(i)
      // A valid escape is copied, so escaping twice gives the same result: "%20" stays "%20"
      // rather than becoming "%2520".
      if (isEscape(s, i)) {
        result.append(s, i, i + 3)
        i += 3
      } else if (c != '%' && Allowed.indexOf(c) >= 0) {
        result.append(c)
        i += 1
      } else {
        // Works per code point so a surrogate pair becomes one four-byte UTF-8 sequence. For
        // example, a space gives "%20" and "é" gives "%C3%A9".
        val codePointLength = Character.charCount(s.codePointAt(i))
        for (b <- s.substring(i, i + codePointLength).getBytes(StandardCharsets.UTF_8))
          // Masking to nibbles handles negative bytes, and only upper-case digits are produced.
          result.append('%').append(HexDigits.charAt((b >> 4) & 0xf)).append(HexDigits.charAt(b & 0xf))
        i += codePointLength
      }
    }
    result.toString
  }

  // "/a/b/../c/./d" gives "/a/c/d"; ".." at the root stays at the root.
  private def removeDotSegments(path: String): String = {
    // A path without a leading '/' is returned unchanged.
    if (!path.startsWith("/"))
      return path
    // The limit -1 keeps trailing empty segments, so "/a/" keeps its final slash.
    val segments = path.substring(1).split("/", -1)
    val output = new ArrayBuffer[String]
    for ((segment, index) <- segments.zipWithIndex) {
      val last = index == segments.length - 1
      segment match {
        case "." =>
          // A final "." or ".." leaves an empty last segment: "/a/b/.." gives "/a/".
          if (last) output += ""
        case ".." =>
          // ".." with nothing left to remove is dropped, so "/../a" gives "/a".
          if (output.nonEmpty) output.remove(output.length - 1)
          if (last) output += ""
        case other =>
          output += other
      }
    }
    "/" + output.mkString("/")
  }
}
