package System.Collections.Generic

import scala.collection.mutable

/**
 * Set enumerated in slot order. Each add takes the most recently freed slot, else a new one at the
 * end, so without removals the order is the insertion order. Removing the last item frees all
 * slots.
 */
class HashSet[T] extends Traversable[T] {
  private val slotOf = new mutable.HashMap[T, Int]
  private val slots = new mutable.ArrayBuffer[Option[T]]
  private var freeSlots: scala.List[Int] = Nil

  /**
   * Returns false, and changes nothing, when the item is already present.
   */
  def Add(item: T): Boolean = {
    if (slotOf.contains(item))
      return false

    val slot = freeSlots match {
      case free :: rest =>
        freeSlots = rest
        slots(free) = Some(item)
        free
      case Nil =>
        slots += Some(item)
        slots.length - 1
    }
    slotOf(item) = slot
    true
  }

  def Remove(item: T): Boolean = slotOf.remove(item) match {
    case Some(slot) =>
      if (slotOf.isEmpty) {
        slots.clear()
        freeSlots = Nil
      } else {
        slots(slot) = None
        freeSlots = slot :: freeSlots
      }
      true
    case None => false
  }

  def Contains(item: T): Boolean = slotOf.contains(item)

  def Count: Int = slotOf.size

  override def foreach[U](f: T => U): Unit = slots.foreach(_.foreach(f))
}
