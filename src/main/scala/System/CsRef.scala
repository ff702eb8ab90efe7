/*
 * A mutable box holding one value, so a callee can replace a value the caller still sees.
 */
package System

class CsRef[T]( initialValue : T ) {
  var Value : T = initialValue
}
