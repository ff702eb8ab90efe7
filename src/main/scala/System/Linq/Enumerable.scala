package System.Linq

import scala.reflect.ClassTag

/**
 * Query operators over any Traversable. All of them are eager: the result is built at once.
 */
object Enumerable {

  def ToArray[T: ClassTag](source: Traversable[T]): Array[T] = source.toArray

  /**
   * Every element must be a T (null passes), or ClassCastException is thrown.
   */
  def Cast[T](source: Traversable[Any])(implicit ct: ClassTag[T]): Traversable[T] = source.map {
    case null => null.asInstanceOf[T]
    case item => ct.unapply(item).getOrElse(
      throw new ClassCastException(s"${ item.getClass.getName } cannot be cast to ${ ct.runtimeClass.getName }"))
  }

  def Concat[T](first: Traversable[T], second: Traversable[T]): Traversable[T] = first ++ second

  def Any[T](source: Traversable[T]): Boolean = source.nonEmpty

  /**
   * Throws IllegalStateException for an empty source.
   */
  def First[T](source: Traversable[T]): T = source.headOption.getOrElse(
    throw new IllegalStateException("Sequence contains no elements"))

  def Count[T](source: Traversable[T]): Int = source.size

  def Select[T, R](source: Traversable[T], selector: T => R): Traversable[R] = source.map(selector)

  def SelectMany[T, R](source: Traversable[T], selector: T => Traversable[R]): Traversable[R] = source.flatMap(selector)

  def ToList[T](source: Traversable[T]): System.Collections.Generic.List[T] = {
    val list = new System.Collections.Generic.List[T]()
    list.AddRange(source)
    list
  }

  def Where[T](source: Traversable[T], predicate: T => Boolean): Traversable[T] = source.filter(predicate)
}
