/*
 * Timed event with no fields, unlike MouseOverUserEventTypeV11, which adds an Int id.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseOutUserEventTypeV11  extends TimedUserEventType {
  
}
