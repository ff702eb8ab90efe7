/*
 * Draws numbers from a SecureRandom: Next gives an Int from 0 up to but excluding max, NextDouble
 * a Double in [0, 1).
 */
package System

import java.security.SecureRandom

class Random {
  val _rnd : SecureRandom = new SecureRandom()

  def Next(max:Int) : Int = {
    _rnd.nextInt(max)
  }

  def NextDouble() : Double = {
    _rnd.nextDouble()
  }
}
