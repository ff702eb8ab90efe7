/*
 * Turns a recorded character key press into a time-stamped key-press record. The record's
 * character code is masked where needed, and conversion fails when the context expects every key
 * to be sensitive but this event is a real character press.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import System.CsScala
import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.exceptions.SensitiveKeysRecordedException
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{KeyPressUserEventType, TimedUserEventType}

class CharKeyUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var controlState: Int = _
  var charCode: Int = _
  var isCensored: Boolean = _

  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = this.createWithTime(() => new KeyPressUserEventType)
    userEvent.cc = this.charCode.toString
    // Replaces the decimal code with a marker: code 0 gives "p" and code 1 gives "s". Any other
    // code on a censored event that is a character press gives "c"; otherwise the decimal code
    // stays.
    if (charCode == CensorshipCodes.Password) userEvent.cc = "p"
    else if (charCode == CensorshipCodes.Sensitive) userEvent.cc = "s"
    else if (this.isCensored && IsCharacterPress()) userEvent.cc = "c"

    // Runs after masking, so a character press fails here even if its code was masked above.
    if(context.ExpectAllSensitive && IsCharacterPress()) throw new SensitiveKeysRecordedException(CsScala.GetType(this).Name, KeyUserEvent_KeyEvents.Up, this.controlState, this.charCode)

    // Modifier state is written only when some modifier is set, and kSpecified is set together
    // with it.
    if (this.controlState != KeyModifiersStates.None) {
      userEvent.kSpecified = true
      userEvent.k = this.controlState
    }

    userEvent
  }

  /**
   * True for codes above 27 with neither Alt nor Control held; for example, 65 with no modifier
   * counts, while 13, or 65 with Control, does not.
   */
  private def IsCharacterPress(): Boolean = {
    this.charCode > 27 && (this.controlState & KeyModifiersStates.Alt) == 0 && (this.controlState & KeyModifiersStates.Control) == 0
  }

  override def convertToSessionEvent: CharKeySessionEvent = ModelParser.parseCharKeyUserEvent(this)
}
