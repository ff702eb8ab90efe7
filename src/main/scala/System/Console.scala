/*
 * Writes strings and values to standard output, each WriteLine ending the line; WriteLine on a
 * null string or object prints nothing, and ReadLine always throws.
 */
package System

object Console {
  def ReadLine(): String = throw new NotImplementedError("stub")
  def Write(s: String): Unit = {
    java.lang.System.out.print(s)
  }

  def WriteLine(s: String): Unit = {
    if (s==null)
      return

    java.lang.System.out.println(s)
  }
  def WriteLine(i: Int): Unit = {
    java.lang.System.out.println(i.toString)
  }
  def WriteLine(i: Double): Unit = {
    java.lang.System.out.println(i.toString)
  }

  def WriteLine(i: Boolean): Unit = {
    java.lang.System.out.println(i.toString)
  }

  def WriteLine(o: Any): Unit = {
    if (o == null)
      return

    java.lang.System.out.println(o.toString)
  }
}
