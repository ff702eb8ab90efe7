/*
 * Groups the input-event constants: modifier keys as power-of-two flags that combine into one
 * integer mask, numbered mouse key and button states, scroll directions, mouse and key event
 * kinds, and a sparse numbering of form input kinds. toSet turns a modifier mask back into a set
 * of modifier objects, and isDefined tests whether an integer is a known form input id.
 */
package com.dalnorex.pipeline.wrmodel.events

import scala.collection.mutable.ArrayBuffer

object KeyModifiersStateTypes {
  /**
   * value is the bit this modifier occupies in a combined mask; each flag uses a distinct bit so
   * they can be ORed together.
   */
  sealed abstract class KeyModifierState(val value: Int)
  case object NoKeyState extends KeyModifierState(0)
  case object Alt extends KeyModifierState(1)
  case object Control extends KeyModifierState(2)
  case object Shift extends KeyModifierState(4)
  
  final val NoKeySet = Set[KeyModifierState]()
    
  // decodes a bit mask of modifier keys into the set of pressed modifiers
  def toSet(value: Int): Set[KeyModifierState] = {
    // A zero mask returns the shared empty set, so NoKeyState is never placed in a result set.
    if(value == 0)
      NoKeySet
    else {
      var b = ArrayBuffer[KeyModifierState]()
      // Each flag is tested on its own; for example 5 (Alt 1 plus Shift 4) yields Set(Alt, Shift),
      // and bits above 4 are ignored.
      if((value & Alt.value) != 0)
        b += Alt
      if((value & Control.value) != 0)
        b += Control
      if((value & Shift.value) != 0)
        b += Shift
      b.toSet
    }
  }
}

object MouseKeyStateTypes extends Enumeration {
  type MouseKeyStateTypes = Value
  val mk0 = Value(0)
  val mk1 = Value(1)
  val mk2 = Value(2)
  val mk3 = Value(3)
  val mk4 = Value(4)
  val mk5 = Value(5)
  val mk6 = Value(6)
}

object MouseButtonStateTypes extends Enumeration {
  type MouseButtonStateTypes = Value
  val mb0 = Value(0)
  val mb1 = Value(1)
  val mb2 = Value(2)
  val mb3 = Value(3)
  val mb4 = Value(4)
  val mb5 = Value(5)
}

object ScrollDirectionTypes {
  
  sealed abstract class ScrollDirectionType
  case object Horizontal extends ScrollDirectionType
  case object Vertical extends ScrollDirectionType
  
}

object MouseEventTypes {
  
  sealed abstract class MouseEventType
  case object Move extends MouseEventType
  case object Up extends MouseEventType
  case object Down extends MouseEventType
  
}

object KeyEventTypes {
  
  sealed abstract class KeyEventType
  case object Up extends KeyEventType
  case object Down extends KeyEventType
  
}

object FormInputCodeTypes extends Enumeration {
  type FormInputCodeTypes = Value
  val checkbox  = Value(3)
  val password  = Value(8)
  val radio     = Value(10)
  val url       = Value(13)
  val radio_bug = Value(18)
  val email     = Value(21)
  val number    = Value(22)
  val search    = Value(27)
  val tel       = Value(28)
  val week      = Value(31)
  val hidden    = Value(32)
  val date      = Value(36)
  val file      = Value(38)
  val range     = Value(42)
  val time      = Value(44)
  val image     = Value(49)
  val button    = Value(50)
  val color     = Value(51)
  val month     = Value(53)
  val reset     = Value(58)
  val submit    = Value(59)
  val text      = Value(60)
  
  /**
   * Ids are sparse (3, 8, 10 …), and FormInputCodeTypes(id) throws NoSuchElementException for an
   * unknown id, so this check lets callers test first.
   */
  def isDefined(value:Int):Boolean = {
    values.exists(_.id == value)
  }
}
