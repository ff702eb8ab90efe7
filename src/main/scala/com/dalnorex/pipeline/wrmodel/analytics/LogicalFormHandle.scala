/*
 * A form handle identified only by its mutable name; two logical handles are equal when their
 * names match.
 */
package com.dalnorex.pipeline.wrmodel.analytics

class LogicalFormHandle(name:String) extends IFormHandle  {


  var Name:String = name

  override def toString = Name
  def equals(other:  IFormHandle): Boolean =
    other match {
      case other: LogicalFormHandle => Name.equals(other.Name)
      case _ => false
    }

  override def equals(obj: scala.Any): Boolean =
    obj match {
    // Any other form handle goes to the typed equals, which rejects non-logical handles.
    case obj:IFormHandle => this.equals(obj)
    case _=>false
  }

  override def hashCode() = Name.hashCode()

  override def Equals(other: IFormHandle)= this.equals(other)
}
