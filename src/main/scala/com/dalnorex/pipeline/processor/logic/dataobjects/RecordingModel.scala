/*
 * Immutable geometry records: the browser window and page view each hold a size before and after a
 * transformation, alongside the document size, an orientation value and a layout viewport width.
 */
package com.dalnorex.pipeline.processor.logic.dataobjects

object OrientationLayout extends Enumeration {
  type OrientationLayout = Value
  /**
   * Unknown takes id 0, so OrientationLayout(0) resolves to it.
   */
  val Unknown = Value(0)
  val Vertical = Value(1)
  val Horizontal = Value(2)
}

case class DocumentDimensions(browserWindow: TransformedDimension, pageView: TransformedDimension, document: TwoDimensional, orientationLayout: OrientationLayout.OrientationLayout, layoutViewportWidth: Int)

object TransformedDimension {
  /**
   * Argument order matters: apply(800, 600, 400, 300) gives initialSize 800x600 and finalSize
   * 400x300.
   */
  def apply(initialWidth: Int, initialHeight: Int, finalWidth: Int, finalHeight: Int) : TransformedDimension =
    TransformedDimension(TwoDimensional(initialWidth, initialHeight), TwoDimensional(finalWidth, finalHeight))
}

case class TwoDimensional(width: Int, height: Int)
case class TransformedDimension(initialSize: TwoDimensional, finalSize: TwoDimensional)
