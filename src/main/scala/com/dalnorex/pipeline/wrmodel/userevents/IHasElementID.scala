package com.dalnorex.pipeline.wrmodel.userevents

/**
 * helper interface to label user events that need an element dependancy resolved
 */
trait IHasElementID {
  /**
   * Implementers declare it with a default of 0; the focus and right-click conversions reject 0.
   */
  var elementId: Int
}
