package System.Collections.Generic

import System.CsRef

import scala.collection.mutable

/**
 * Key-value map. The capacity is only a size hint and is ignored.
 */
class Dictionary[K, V](capacity: Int) {
  private val entries = new mutable.HashMap[K, V]

  def this() = this(0)

  /**
   * Throws IllegalArgumentException when the key is already present; the old value is kept.
   */
  def Add(key: K, value: V): Unit = {
    if (entries.contains(key))
      throw new IllegalArgumentException(s"An item with the same key has already been added: $key")
    entries(key) = value
  }

  def ContainsKey(key: K): Boolean = entries.contains(key)

  /**
   * Throws NoSuchElementException for a missing key.
   */
  def apply(key: K): V =
    entries.getOrElse(key, throw new NoSuchElementException(s"The given key was not present in the dictionary: $key"))

  /**
   * On a miss value.Value is reset to the default (null), not left as it was.
   */
  def TryGetValue(key: K, value: CsRef[V]): Boolean = entries.get(key) match {
    case Some(found) =>
      value.Value = found
      true
    case None =>
      value.Value = null.asInstanceOf[V]
      false
  }
}
