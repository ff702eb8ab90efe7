/*
 * Names and builds archive packages for recording sessions, one container per day: the container
 * is the configured prefix plus the session's day, and the key is the session id. The companion
 * packs four text payloads into entries named by fixed extensions and unpacks them by the same
 * positions.
 */
package com.dalnorex.pipeline.common.dal.storage

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import com.dalnorex.pipeline.common.identity.LongIdentityProvider._
import PartitionByDayArchiver._
import java.text.SimpleDateFormat
import java.util.Date

class PartitionByDayArchiver(packageNamePrefix: String) {
  def this(configuration: Configuration) {
    this(configuration("BucketName"))
  }

  val packageNamePrefixWithSep = packageNamePrefix + "-"

  def archive(sessionId: Long, recording: String, events: String, dataStreams: String, webPage: String): ArchivePackage[EntriesPackage] =
    PartitionByDayArchiver(getContainerName(sessionId), sessionId.toString, recording, events, dataStreams, webPage)

  def restore(sessionId: Long): ArchivePackage[EntriesPackage] =
    // A restore request carries no entries; only the container and key locate the stored package.
    ArchivePackage(getContainerName(sessionId), sessionId.toString, Array.empty)

  def getContainerName(sessionId:Long) : String = {
    // Prefix "logs" gives "logs-" followed by the day as yyMMdd. The day comes from
    // toUtcTimeMillis(sessionId) and is formatted in the JVM default time zone, since dateFormat
    // sets none.
    packageNamePrefixWithSep + dateFormat.format(new Date(toUtcTimeMillis(sessionId)))
  }

  def sessionId2ArchivePackage(sessionId:Long) : ArchivePackage[Unit] =
    ArchivePackage(getContainerName(sessionId), sessionId.toString + ".zip", Unit)

  final val dateFormat = new SimpleDateFormat("yyMMdd")
}

object PartitionByDayArchiver {

  type EntriesPackage = Array[ArchiveEntry]

  def apply(container: String, key: String, recording: String, events: String, dataStreams: String, webPage: String): ArchivePackage[EntriesPackage] = {

    // Position decides pairing: key "42" gives "42.dsr" for dataStreams, "42.xml" for events,
    // "42.json" for recording and "42.html" for webPage.
    val fileNames = packageExtensions.map(key + _)
    val entryContents = Array(dataStreams, events, recording, webPage)

    val entries = (entryContents zip fileNames).
      map { case (content, fileName) => ArchiveEntry(fileName, content) }

    ArchivePackage(container, key, entries)
  }

  def unapply(archivePackage:ArchivePackage[EntriesPackage]): Option[(String, String, String, String)] = {

    val c = archivePackage.content map (_.content)

    // Yields (dataStreams, events, recording, webPage) by position. A package with fewer than four
    // entries throws ArrayIndexOutOfBoundsException.
    Some(c(0), c(1), c(2), c(3))
  }

  final val packageExtensions = Array(".dsr", ".xml", ".json", ".html")
}
