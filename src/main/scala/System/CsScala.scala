package System

import scala.reflect.ClassTag
import scala.util.control.Breaks

object CsScala {
  val csbreak: Breaks = new Breaks

  /**
   * A start equal to the length gives "", a larger one throws.
   */
  def Substring(s: String, startIndex: Int): String = s.substring(startIndex)

  /**
   * The third argument is a length, not an end index: ("abcdef", 2, 3) gives "cde". A range past
   * the end throws.
   */
  def Substring(s: String, startIndex: Int, length: Int): String = s.substring(startIndex, startIndex + length)

  /**
   * The object itself when it is a T, else null; never throws.
   */
  def As[T](obj: Any)(implicit ct: ClassTag[T]): T = obj match {
    case null => null.asInstanceOf[T]
    case _ => ct.unapply(obj).getOrElse(null.asInstanceOf[T])
  }

  def GetType(obj: Any): Type = new Type(obj.getClass)
}
