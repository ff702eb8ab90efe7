/*
 * Holds four mutable Long pageview tallies, each starting at zero, with no logic.
 */
package com.dalnorex.pipeline.wrmodel.userevents

class WRPageviewCounters {
  var global: Long = 0
  var attempted: Long = 0
  var checked: Long = 0
  var recorded: Long = 0
}
