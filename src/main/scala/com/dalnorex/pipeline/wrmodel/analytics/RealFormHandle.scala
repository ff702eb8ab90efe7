package com.dalnorex.pipeline.wrmodel.analytics

import System.CsScala

class RealFormHandle(pathData : Traversable[ElementDOMPathItem]) extends ElementDOMPath(pathData) with IFormHandle {
  // a handle that is not a DOM path is compared as null
  def equals(other:  IFormHandle): Boolean =
    this.equals(CsScala.As[ElementDOMPath](other))

  /**
   * Both Equals and equals(IFormHandle) end in the DOM path comparison.
   */
  override def Equals(other: IFormHandle)= this.equals(other)

}
