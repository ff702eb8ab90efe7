package com.dalnorex.pipeline.wrmodel.events

import com.dalnorex.pipeline.wrmodel.events.KeyModifiersStateTypes.KeyModifierState

/**
 * The event type is always CharKey. With Alt or Control held, isCharacterPress is false whatever
 * the char code.
 */
case class CharKeySessionEvent(override val eventTime:Long, override val activeEventTime:Long, charCode:Int, keyModifiersState:Set[KeyModifierState],
                               override val isCensored:Boolean)
  extends CensorableSessionEventBase(eventTime, activeEventTime,SessionEventTypes.CharKey,isCensored){
  // char code above 27 typed with neither Alt nor Control held
  val isCharacterPress = charCode>27 && !(keyModifiersState.contains(KeyModifiersStateTypes.Alt) || keyModifiersState.contains(KeyModifiersStateTypes.Control))
}
