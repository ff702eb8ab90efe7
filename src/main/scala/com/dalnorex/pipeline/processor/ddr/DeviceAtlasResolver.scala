/*
 * Turns a user agent string into DeviceData by asking a DeviceAtlas cloud client for its property
 * map and deriving a device category, OS, vendor, model, marketing name and physical screen size
 * from it. The resolver sets the timeout and licence key from configuration when it is built and
 * again before each lookup, with the client's cache switched off. Missing properties fall back to
 * false, 0 or "" through the PropertiesGetter implicit class. The DeviceAtlasClient trait wraps
 * the SDK Client, so another implementation can be passed to the constructor in place of the
 * shared lazy default.
 */
package com.dalnorex.pipeline.processor.ddr

import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.deviceatlas.cloud.deviceidentification.cacheprovider.SimpleCacheProvider
import com.deviceatlas.cloud.deviceidentification.client.{Client, ClientException, Properties, Property, Result}
import com.google.inject.Inject

import scala.concurrent.{ExecutionContext, Future}

class DeviceAtlasResolver @Inject()
(configuration: Configuration, client: DeviceAtlasClient = DeviceAtlasResolver.deviceAtlasClient)
(implicit ec: ExecutionContext) extends DeviceResolver with LazyLogger {

  import com.dalnorex.pipeline.processor.ddr.DeviceAtlasResolver._

  client.setCloudServiceTimeout(configuration(DdrCloudServiceTimeoutSec).toInt)
  client.setLicenceKey(configuration(DeviceAtlasLicenseKey))
  client.setUseCache(false)

  /**
   * Runs on the implicit ExecutionContext, and any Throwable from resolveInternal is logged and
   * turned into DdrDefs.unknownDevice, so lookup errors reach callers as an unknown device rather
   * than a failed Future.
   */
  override def resolve(userAgent: String): Future[DeviceData] = Future {
    try {
      resolveInternal(userAgent)
    }
    catch {
      case e: ClientException if e.getMessage.contains("Invalid licence key") =>
        error("DeviceResolver: Invalid Device Atlas License Key. " +
          "Implication: Device detection on unknown user agents might fail.")
        DdrDefs.unknownDevice
      case t: Throwable =>
        error(s"Error while resolving from cloud api. UserAgent: $userAgent", t)
        DdrDefs.unknownDevice
    }
  }

  /**
    * @throws ClientException - When license key is invalid
    */
  def resolveInternal(userAgent: String): DeviceData = {
    // Configuration is read again on every call and pushed to the client before the request.
    client.setCloudServiceTimeout(configuration(DdrCloudServiceTimeoutSec).toInt)
    client.setLicenceKey(configuration(DeviceAtlasLicenseKey))

    val result = client.getResultByUserAgent(userAgent)
    debug(s"Resolved user agent via source: ${result.getSource}")

    val properties = result.getProperties
    // A missing hardware type becomes "Unknown", which sends the lookup into the Firefox check
    // below and the Unknown branch of toDeviceCategory.
    val deviceType = properties.getOrDefault("primaryHardwareType", new Property("Unknown", 7: Byte)).asString

    var os = properties.getStringOrDefault("osName")
    var vendor = properties.getStringOrDefault("vendor")
    var model = properties.getStringOrDefault("model")
    var marketingName = properties.getStringOrDefault("marketingName")
    val displayPpi: Int = properties.getIntOrDefault("displayPpi")
    var displayWidth: Int = properties.getIntOrDefault("displayWidth")
    var displayHeight: Int = properties.getIntOrDefault("displayHeight")

    var isMobile = properties.getBoolOrDefault("isMobilePhone")
    var isTablet = properties.getBoolOrDefault("isTablet")

    // Phones are kept portrait and tablets landscape: a Mobile Phone reported as 1920 by 1080
    // becomes 1080 by 1920, while a Tablet reported as 800 by 1280 becomes 1280 by 800.
    val needToSwap =
      deviceType == "Mobile Phone" && displayWidth > displayHeight ||
        deviceType == "Tablet" && displayWidth < displayHeight
    if (needToSwap) {
      warn(s"Detected wrong info from Device Atlas for $deviceType " +
        s"Width $displayWidth & Height $displayHeight are swapped. Fixing by swapping back.")

      var temp = displayWidth
      displayWidth = displayHeight
      displayHeight = temp
    }

    // A ppi of 0, which is also the default for a missing key, gives a size of 0 instead of
    // dividing by zero.
    val physicalDeviceWidth: Int = if (displayPpi == 0) 0 else toPhysicalSizeInDeciInches(displayWidth, displayPpi)
    val physicalDeviceHeight: Int = if (displayPpi == 0) 0 else toPhysicalSizeInDeciInches(displayHeight, displayPpi)

    //Android Firefox user agents typed as 'Unknown': detect mobile/tablet from the user agent itself.
    if (deviceType == "Unknown") {
      // The flags are OR'ed, so a true value from DeviceAtlas is never cleared, and a Mobile or
      // Tablet token in the user agent can only set them.
      if (os == "Android" && userAgent.contains("Firefox/")) {
        isMobile = isMobile ||  userAgent.contains("; Mobile;")
        isTablet = isTablet ||  userAgent.contains("; Tablet;")
      }
    }

    if (deviceType == "Desktop" && os.startsWith("Linux")) {
      //Normalize Linux desktops to plain "Linux" and clear the device details
      os = "Linux"
      vendor = ""
      model = ""
      marketingName = ""
    }

    // Both flags are read after the Firefox adjustment, so that user-agent detection decides the
    // category.
    val deviceCategory = toDeviceCategory(deviceType, isMobile, isTablet)

    DeviceData(deviceCategory, os, vendor, marketingName, model,
      physicalDeviceWidth, physicalDeviceHeight).withDefaultSize
  }

  /**
   * Rounds to tenths of an inch, for example 720 units at 320 ppi gives 10.0 * 720 / 320 = 22.5,
   * which rounds to 23.
   */
  def toPhysicalSizeInDeciInches(units: Int, ppi: Int): Int = {
    Math.round(10.0 * units / ppi).toInt
  }

  /**
   * The flags take precedence over deviceType, with isMobile checked first, so "Desktop" with
   * isTablet set gives Tablet, and any type not listed, such as "TV", gives Other.
   */
  def toDeviceCategory(deviceType: String, isMobile: Boolean, isTablet: Boolean): DeviceCategory.DeviceCategory = {
    import com.dalnorex.pipeline.processor.ddr.DeviceCategory._

    if (isMobile) Smartphone
    else if (isTablet) Tablet
    else deviceType match {
      case "Desktop" => PersonalComputer
      case "Mobile Phone" => Smartphone
      case "Tablet" => Tablet
      case "Unknown" => DeviceCategory.Unknown
      case _ => Other
    }
  }
}

trait DeviceAtlasClient {
  def setCloudServiceTimeout(cloudServiceTimeout: Int): Unit

  def setLicenceKey(licenceKey: String): Unit

  def setUseCache(useCache: Boolean): Unit

  def getResultByUserAgent(userAgent: String): Result
}

object DeviceAtlasResolver {

  final val DeviceAtlasLicenseKey = "DeviceAtlasLicenseKey"
  final val DdrCloudServiceTimeoutSec = "DdrCloudServiceTimeoutSec"

  implicit class PropertiesGetter(props: Properties) {
    /**
     * Fallback values used when a key is absent from the result's properties.
     */
    lazy val defaultBool = new Property(false, 0: Byte)
    lazy val defaultInt = new Property(0, 3: Byte)
    lazy val defaultString = new Property("", 7: Byte)

    def getBoolOrDefault(key: String): Boolean = props.getOrDefault(key, defaultBool).asBoolean()

    def getIntOrDefault(key: String): Int = props.getOrDefault(key, defaultInt).asInteger()

    def getStringOrDefault(key: String): String = props.getOrDefault(key, defaultString).asString()
  }

  /**
   * Created on first use and shared by every resolver built with the default argument, so settings
   * applied by one resolver apply to the same underlying Client.
   */
  lazy val deviceAtlasClient = new DeviceAtlasClient {

    val client: Client = Client.getInstance(new SimpleCacheProvider())

    override def setCloudServiceTimeout(cloudServiceTimeout: Int): Unit =
      client.setCloudServiceTimeout(cloudServiceTimeout)

    override def setUseCache(useCache: Boolean): Unit = client.setUseCache(useCache)

    override def setLicenceKey(licenceKey: String): Unit = client.setLicenceKey(licenceKey)

    override def getResultByUserAgent(userAgent: String): Result = client.getResultByUserAgent(userAgent)
  }

}
