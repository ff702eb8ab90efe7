/*
 * Runs a callback while holding the given object's monitor, so callers locking the same object run
 * one at a time.
 */
package System

object CsLock {
  def Lock(obj: AnyRef, cb: () => Unit) = {
    obj.synchronized {
      cb()
    }
  }
}
