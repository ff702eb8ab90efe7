/*
 * Declares lookups from element IDs and field handles to form handles, plus the known fields,
 * known forms and form count.
 */
package com.dalnorex.pipeline.wrmodel.analytics

trait IRecordingRegistry {
  def KnownFields : Traversable[FieldHandle]
  def KnownForms : Traversable[IFormHandle]

  def FormCount : Int

  def GetElementHandleForElementID(elementID : Int) : FieldHandle
  def GetFieldHandleForElementID(elementID : Int) : FieldHandle
  def GetFormHandleForElementID(elementID : Int) : IFormHandle
  def GetFormHandleForFieldHandle(fieldPath:FieldHandle) : IFormHandle

}
