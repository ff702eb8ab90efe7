/*
 * Pairs an element id with the new path handle for that element.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.analytics.FieldHandle

class PathChange() {
  var elementId: Int = _
  var newPath: FieldHandle = _

}
