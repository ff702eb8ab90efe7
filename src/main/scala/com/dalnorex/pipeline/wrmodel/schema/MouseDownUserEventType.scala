/*
 * Adds nothing: its position, b and k fields and their flags come from
 * PositionedUserEventWithKeyStatesType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseDownUserEventType extends PositionedUserEventWithKeyStatesType {
  
}
