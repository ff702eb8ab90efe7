/*
 * Searches an array backward from startIndex across count elements and returns the first index
 * whose element satisfies matcher, or -1 when none does; an empty array accepts only startIndex -1
 * with count 0.
 */
package System

object Array {

  def FindLastIndex[T](array: scala.Array[T], startIndex: Int, count: Int, matcher: T=>Boolean): Int = {
    if (array.length==0) {
      if (startIndex != -1)
        throw new IndexOutOfBoundsException(s"startIndex =$startIndex")
    } else if (startIndex < 0 || startIndex >= array.length) {
      throw new IndexOutOfBoundsException(s"startIndex =$startIndex")
    }

    if (count < 0 || startIndex - count + 1 < 0) {
      throw new IndexOutOfBoundsException(s"count=$count")
    }

    // For example, startIndex 5 and count 3 give endIndex 2, so indices 5, 4 and 3 are tried.
    val endIndex = startIndex - count
    for(i <- startIndex until endIndex by -1) {
      if (matcher(array(i)))
        return i
    }

    -1
  }

}
