/*
 * Declares a typed Equals that tests this value against another of type T.
 */
package System

trait IEquatable[T] {
  def Equals(other : T) : Boolean
}
