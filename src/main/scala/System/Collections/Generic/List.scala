package System.Collections.Generic

import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag

/**
 * Growable list kept in insertion order. It is a real Traversable, so callers can pass it, or cast
 * it, as one. Equality is by reference.
 */
class List[T](capacity: Int) extends Traversable[T] {
  private val items = new ArrayBuffer[T](capacity)

  def this() = this(0)

  def Add(item: T): Unit = {
    items += item
  }

  def AddRange(collection: TraversableOnce[T]): Unit = {
    items ++= collection
  }

  /**
   * Throws IndexOutOfBoundsException outside 0 to size-1.
   */
  def apply(index: Int): T = items(index)

  /**
   * Removes only the first equal item, and tells whether one was found.
   */
  def Remove(item: T): Boolean = {
    val index = items.indexOf(item)
    if (index >= 0)
      items.remove(index)
    index >= 0
  }

  def ToArray()(implicit ct: ClassTag[T]): Array[T] = items.toArray

  override def foreach[U](f: T => U): Unit = items.foreach(f)
}
