/*
 * Holds fixed integer codes keyed by HTML tag name, so callers can compare numeric tag codes
 * against named constants instead of bare literals.
 */
package com.dalnorex.pipeline.processor.logic.calculation.pageview.exposure

object TagCodeTypes {
  val a = 1
  val b = 2
  val p = 16
  val td = 52
  val li = 76
  val ol = 111
  val small = 115
  val ul = 117
  val h1 = 136
  val h2 = 136
  val span = 147
  val tr = 148
  val table = 276
  val body = 610
  val area = 641
  val img = 873
  val select = 1587
  val tbody = 1812
  val center = 1827
  val map = 2061
  val input = 2153
  val form = 2406
  val button = 2722
  val div = 2884
  val textarea = 3124
}
