/*
 * Declares CompareTo, returning an Int whose sign orders this value against another.
 */
package System

trait IComparable[T] {
  def CompareTo(other: T): Int
}
