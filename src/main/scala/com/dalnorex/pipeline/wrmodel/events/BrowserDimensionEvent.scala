/*
 * Types mixing this in must supply browser and client sizes and an oriented layout.
 */
package com.dalnorex.pipeline.wrmodel.events

 trait BrowserDimensionEvent {
  val browser:Size
  val client:Size
  val orientedLayout: OrientedLayout
}
