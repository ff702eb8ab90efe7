/*
 * An immutable pair exposing its two values as Item1 and Item2.
 */
package System

class Tuple[T1, T2](val Item1: T1, val Item2: T2)
