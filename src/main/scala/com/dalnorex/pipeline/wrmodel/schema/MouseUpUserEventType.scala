/*
 * Adds no members, so all its data comes from PositionedUserEventWithKeyStatesType and its
 * ancestors.
 */
package com.dalnorex.pipeline.wrmodel.schema

class MouseUpUserEventType  extends PositionedUserEventWithKeyStatesType {

}
