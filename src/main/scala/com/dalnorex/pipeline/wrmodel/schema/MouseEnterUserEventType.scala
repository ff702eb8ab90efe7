/*
 * Timed event with no added members, so it differs from its siblings by class alone.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseEnterUserEventType  extends TimedUserEventType {
  
}
