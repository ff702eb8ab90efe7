/*
 * A counter handle that offers only increment and decrement, with no read.
 */
package com.dalnorex.pipeline.common.metrics

trait Countable {
  def inc(): Unit

  def dec(): Unit
}
