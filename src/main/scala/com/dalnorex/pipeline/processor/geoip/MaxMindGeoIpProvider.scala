/*
 * Resolves IP address strings to country, city and subdivision details from a MaxMind city
 * database. The companion's apply builds a processor directory under a platform-dependent
 * program-data root. It then gets the database file through FileDownloader, which downloads only
 * when the file is missing, and passes the file to the class. Lookup failures are logged and
 * returned as None instead of being thrown.
 */
package com.dalnorex.pipeline.processor.geoip

import java.io.File
import java.net.InetAddress
import java.nio.file.Paths

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.geoip.GeoIp.GeoIPLocation
import com.maxmind.db.{CHMCache, Reader}
import com.maxmind.geoip2.DatabaseReader
import com.maxmind.geoip2.exception.AddressNotFoundException

import scala.util.control.NonFatal

class MaxMindGeoIpProvider(dbFile:File) extends GeoIpProvider with LazyLogger {

  /**
   * The database is loaded fully into memory once, when the object is built, and CHMCache keeps
   * decoded records for reuse across lookups.
   */
  val reader =
    new DatabaseReader.Builder(dbFile)
      .fileMode(Reader.FileMode.MEMORY).withCache(new CHMCache())
      .build()

  override def resolveIp(ip: String): Option[GeoIPLocation] =
    try{
      val ipAddress = InetAddress.getByName(ip)
      val city = reader.city(ipAddress)
      val country = city.getCountry
      // The most specific subdivision, such as a state, becomes the region, and any field may be
      // null when the database lacks it.
      val region = city.getMostSpecificSubdivision
      val location = GeoIPLocation(country.getName,country.getIsoCode,city.getCity.getName,region.getName,region.getIsoCode)
      debug(s"Resolved ip $ip to $location")
      Some(location)
    } catch {
      // Addresses missing from the database log only a warning, and this case must stay ahead of
      // NonFatal, which would otherwise catch it.
      case e : AddressNotFoundException =>
        warn(s"Failed to find GeoIP Location - ${e.getMessage}")
        None
      // Any other non-fatal error, such as a host name that getByName cannot resolve, is logged
      // with its stack trace.
      case NonFatal(ex) =>
        error(s"Failed to find GeoIP Location",ex)
        None
    }

}

object MaxMindGeoIpProvider extends LazyLogger {

  // On Linux the data lives under the user's home, elsewhere under %programdata%
  def getDefaultProgramDataLocation = {
    sys.props.get("os.name") match {
      case Some(osName) if osName.toLowerCase().contains("linux") =>
        Paths.get(java.lang.System.getProperty("user.home"), "programdata")
      case _ =>
        Paths.get(java.lang.System.getenv("programdata"))
    }
  }

  def apply(configuration:Configuration): MaxMindGeoIpProvider = {
    val processorProgramDataLocation = getDefaultProgramDataLocation.resolve("processor")

    // mkdirs returns false when the directory already exists, so this message appears only when it
    // is first created.
    if(processorProgramDataLocation.toFile.mkdirs())
      info(s"Created directory ${processorProgramDataLocation}")

    val targetFilePath = processorProgramDataLocation.resolve(configuration("GeoIpBlobFileName")).toString

    info("Getting GeoIp DB file")

    // The GeoIpContainerName setting is used as the download URL.
    val geoDbFile = FileDownloader.getFile(configuration("GeoIpContainerName"),targetFilePath)

    info("Creating GeoIpProvider")
    new MaxMindGeoIpProvider(geoDbFile)

  }

}
