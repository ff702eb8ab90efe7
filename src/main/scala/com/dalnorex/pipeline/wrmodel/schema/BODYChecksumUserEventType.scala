/*
 * Event carrying one mutable Text string, initialised empty rather than null.
 */
package com.dalnorex.pipeline.wrmodel.schema

class BODYChecksumUserEventType extends TimedUserEventType {
  var Text: String = ""
}
