/*
 * Thrown for a missing element declaration; mutable EID holds that id.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class ElementDeclarationMissingException(eid: Int) 
	extends Exception(s"Missing declaration for eid=$eid") {
  var EID: Int = 0
  this.EID = eid
}
