package com.dalnorex.pipeline.processor.ddr
import com.dalnorex.pipeline.processor.ddr.DeviceCategory.DeviceCategory

/**
 * Detected device information
 * @param deviceType computer/tablet/smartphone
 */
case class DeviceData(deviceType:DeviceCategory,os:String,vendor:String = "",marketingName:String="",modelName:String ="",displayWidth:Int=0,displayHeight:Int=0) {
  /**
   * True when the data is not enough to distinguish a specific device
   */
  def isUnresolved:Boolean = deviceType == DeviceCategory.Unknown || modelName == "" || modelName == null || modelName.startsWith("Generic")

  /**
   * Fills in a default display size for smartphones and tablets that have none
   */
  def withDefaultSize:DeviceData = {
    this.deviceType match {
      // If either dimension is zero, both are replaced, so a smartphone with width 0 and height 50
      // becomes 23 by 40.
      case DeviceCategory.Smartphone if (this.displayWidth == 0 || this.displayHeight == 0) =>
        this.copy(displayWidth = DdrDefs.DefaultSmartphoneWidth,displayHeight = DdrDefs.DefaultSmartphoneHeight)
      case DeviceCategory.Tablet if (this.displayWidth == 0 || this.displayHeight == 0) =>
        this.copy(displayWidth = DdrDefs.DefaultTabletWidth,displayHeight = DdrDefs.DefaultTabletHeight)
      // Computers, Other, Unknown and devices that already have both sizes are returned unchanged.
      case _ => this
    }
  }
}
/**
 * Category is Unknown, so isUnresolved is always true.
 */
object EmptyDeviceData extends DeviceData(deviceType= DeviceCategory.Unknown,os= "",vendor= "",marketingName= "",modelName= "",displayWidth= 0,displayHeight= 0)

object DeviceCategory extends Enumeration {
  type DeviceCategory = Value
  val Unknown = Value(-1)
  val PersonalComputer = Value(1)
  val Smartphone = Value(2)
  val Tablet = Value(3)
  val Other = Value(4)
}
