/*
 * Implicitly wraps any value whose type has an Ordering in an IComparable whose CompareTo
 * delegates to that Ordering.
 */
package System

object ComparableImplicits {
  implicit def toIComparable[T](l: T)(implicit ordering: Ordering[T]) =
    new IComparable[T] {
      override def CompareTo(other: T): Int = ordering.compare(l, other)
    }
}
