/*
 * Defines the location record that IP lookups produce and the provider contract that returns it
 * optionally.
 */
package com.dalnorex.pipeline.processor.geoip

import com.dalnorex.pipeline.processor.geoip.GeoIp.GeoIPLocation

object GeoIp {
  case class GeoIPLocation (country:String, countryCode :String, city:String, region:String, regionCode:String)
}

trait GeoIpProvider {

  def resolveIp(ip : String):Option[GeoIPLocation]

}
