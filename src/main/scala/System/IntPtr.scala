/*
 * An empty class, with Zero as one shared instance of it.
 */
package System

class IntPtr {

}

object IntPtr {
  final val Zero = new IntPtr()
}
