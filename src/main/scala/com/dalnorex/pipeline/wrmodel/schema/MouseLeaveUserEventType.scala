/*
 * Declares no members, so everything it holds is inherited from TimedUserEventType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseLeaveUserEventType extends TimedUserEventType {
  
}
