package com.dalnorex.pipeline.wrmodel.userevents
import com.dalnorex.pipeline.wrmodel.schema._
import System.CsScala
import com.dalnorex.pipeline.wrmodel.events.KeySessionEventBase
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.exceptions.SensitiveKeysRecordedException

class KeyUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  
  var eventType:Int = _
  var controlState:Int = _
  var keyCode:Int = _
	var censored:Boolean = _
  
  
  
  def convert(context:RecordingSerializationContext): TimedUserEventType = {
    var userEvent: KeyCodedUserEventType  = null
    
    (eventType match  {
      case KeyUserEvent_KeyEvents.Down => {
        userEvent = createWithTime[KeyDownUserEventType](() => new KeyDownUserEventType())
      }
      case KeyUserEvent_KeyEvents.Up => {
        userEvent = createWithTime[KeyUpUserEventType](() => new KeyUpUserEventType())
      }
      case _ =>
    })

    // kc starts as the numeric code, and the markers below may overwrite it. The password and
    // sensitive codes take precedence over the censored flag.
    userEvent.kc = keyCode.toString
    
    /*
     * if the key code is the password code, the key is a password char whose real code is unknown
     * if the key code is the sensitive code, the key is a sensitive key whose real code is unknown
     * censored character keys are replaced by "c"
     */
    
    if (keyCode == CensorshipCodes.Password) {
      userEvent.kc = "p"
    } else if (keyCode == CensorshipCodes.Sensitive) {
      userEvent.kc = "s"
    } else if (this.censored && IsCharacterKey()) {
      userEvent.kc = "c"
    }
    
    // This runs after censoring and ignores it, so a censored character key still throws when
    // every key is expected to be sensitive.
    if (context.ExpectAllSensitive && IsCharacterKey() ) {
      throw new SensitiveKeysRecordedException(CsScala.GetType(this).Name, eventType, controlState, keyCode);
    }
   
    /*
     * if there is a control state, sets the modifier data
     */
    if (controlState != KeyModifiersStates.None) {
      // k is written only for a non-zero state. A combined mask such as 5 (Alt and Shift) is
      // passed through unchanged.
      userEvent.k = controlState
      userEvent.kSpecified = true
    }
    
    userEvent
  }
  
  
  // Character keys are codes 48–90, 96–111 and 187 upwards, with neither Alt nor Control held. For
  // example, 65 with Shift (4) qualifies, but 65 with Control (2) does not.
  private def IsCharacterKey(): Boolean= {
    ((keyCode >= 48 && keyCode <= 90) || (keyCode >= 96 && keyCode <= 111) || keyCode >= 187) && !((this.controlState & KeyModifiersStates.Alt) != 0 || (this.controlState & KeyModifiersStates.Control) != 0);
  }

  override def convertToSessionEvent: KeySessionEventBase = {
      ModelParser.parseKeyUserEvent(this);
  }
  
}
