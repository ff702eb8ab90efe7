/*
 * Carries the rejected character, readable through Character, for an invalid B64 character.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class InvalidB64CharacterException(character: Char) 
	extends Exception {
  private var mCharacter = '\0'
  def Character: Char = mCharacter
  this.mCharacter = character  
}
