/*
 * Layout viewport size and orientation, copied by ResizeUserEvent.convert into optional fields.
 */
package com.dalnorex.pipeline.wrmodel.userevents

class OrientedLayout() {
  var layoutViewportWidth: Int = _
  var layoutViewportHeight: Int = _
  var orientation: Int = _

}
