/*
 * Empty subclass of PositionedUserEventWithKeyStatesType, with the same structure as the MouseDown
 * and MouseUp types.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseMoveUserEventType  extends PositionedUserEventWithKeyStatesType {
  
}
