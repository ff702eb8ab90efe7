// Test stand-in support: the value model and msgpack subset of the Aerospike stand-in
// (AerospikeStandIn.scala), which replaces the Aerospike server. Used for bin particles,
// list/map bins, CDT payloads and UDF arguments and results.
package stubs.aerospike

import java.io.{ByteArrayOutputStream, DataOutputStream}
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8

/** Opaque bytes with their particle type (BLOB 4, JBLOB 7, GEOJSON 23...); compares by content. */
final case class Raw(ptype: Int, buf: ByteBuffer) { def bytes: Array[Byte] = buf.array }

/** Values: null, Long, Double, Boolean, String, Raw, Vector (list), Map (map). */
object Msgpack {
  def raw(ptype: Int, b: Array[Byte]) = Raw(ptype, ByteBuffer.wrap(b))

  /** Bin particle -> value. */
  def fromParticle(pt: Int, b: Array[Byte]): Any = pt match {
    case 0 => null
    case 1 => b.foldLeft(if (b.nonEmpty && b(0) < 0) -1L else 0L)((a, x) => (a << 8) | (x & 0xff))
    case 2 => ByteBuffer.wrap(b).getDouble
    case 3 => new String(b, UTF_8)
    case 19 | 20 => unpack(b)
    case _ => raw(pt, b)
  }

  /** Value -> (particle type, bytes). */
  def toParticle(v: Any): (Int, Array[Byte]) = v match {
    case null => (0, new Array[Byte](0))
    case n: Long => (1, ByteBuffer.allocate(8).putLong(n).array)
    case b: Boolean => toParticle(if (b) 1L else 0L)
    case d: Double => (2, ByteBuffer.allocate(8).putDouble(d).array)
    case s: String => (3, s.getBytes(UTF_8))
    case r: Raw => (r.ptype, r.bytes)
    case l: Seq[_] => (20, pack(l))
    case m: Map[_, _] => (19, pack(m))
  }

  def pack(v: Any): Array[Byte] = { val b = new ByteArrayOutputStream; write(new DataOutputStream(b), v); b.toByteArray }

  private def head(o: DataOutputStream, n: Int, fix: Int, fixLimit: Int, c16: Int, c32: Int): Unit =
    if (n < fixLimit) o.write(fix | n) else if (n < 65536) { o.write(c16); o.writeShort(n) } else { o.write(c32); o.writeInt(n) }

  private def write(o: DataOutputStream, v: Any): Unit = v match {
    case null => o.write(0xc0)
    case b: Boolean => o.write(if (b) 0xc3 else 0xc2)
    case d: Double => o.write(0xcb); o.writeDouble(d)
    case n: Int => write(o, n.toLong)
    case n: Long if n >= 0 =>
      if (n < 128) o.write(n.toInt)
      else if (n < 256) { o.write(0xcc); o.write(n.toInt) }
      else if (n < 65536) { o.write(0xcd); o.writeShort(n.toInt) }
      else if (n < (1L << 32)) { o.write(0xce); o.writeInt(n.toInt) }
      else { o.write(0xcf); o.writeLong(n) }
    case n: Long =>
      if (n >= -32) o.write(n.toInt)
      else if (n >= -128) { o.write(0xd0); o.write(n.toInt) }
      else if (n >= -32768) { o.write(0xd1); o.writeShort(n.toInt) }
      else if (n >= Int.MinValue) { o.write(0xd2); o.writeInt(n.toInt) }
      else { o.write(0xd3); o.writeLong(n) }
    case s: String => writeRaw(o, 3, s.getBytes(UTF_8))
    case r: Raw => writeRaw(o, r.ptype, r.bytes)
    case l: Seq[_] => head(o, l.size, 0x90, 16, 0xdc, 0xdd); l.foreach(write(o, _))
    case m: Map[_, _] => head(o, m.size, 0x80, 16, 0xde, 0xdf); m.foreach { case (k, x) => write(o, k); write(o, x) }
  }

  private def writeRaw(o: DataOutputStream, ptype: Int, b: Array[Byte]): Unit = {
    head(o, b.length + 1, 0xa0, 32, 0xda, 0xdb); o.write(ptype); o.write(b)
  }

  private object Skip

  def unpack(b: Array[Byte]): Any = read(ByteBuffer.wrap(b))

  private def read(in: ByteBuffer): Any = (in.get & 0xff) match {
    case t if t < 0x80 => t.toLong
    case t if t >= 0xe0 => (t - 256).toLong
    case t if t < 0x90 => readMap(in, t & 0x0f)
    case t if t < 0xa0 => readArray(in, t & 0x0f)
    case t if t < 0xc0 => readRaw(in, t & 0x1f)
    case 0xc0 => null
    case 0xc2 => false
    case 0xc3 => true
    case 0xc4 | 0xd9 => readRaw(in, in.get & 0xff)
    case 0xc5 | 0xda => readRaw(in, in.getShort & 0xffff)
    case 0xc6 | 0xdb => readRaw(in, in.getInt)
    // Extension values (ext 8/16/32 here and fixext 1 to 16 below) are skipped, type byte
    // included, and come back as the Skip marker, where a general msgpack decoder would return
    // them as typed extension objects. readArray drops those markers, and readMap drops every pair
    // whose key was one.
    case 0xc7 => skip(in, 1 + (in.get & 0xff))
    case 0xc8 => skip(in, 1 + (in.getShort & 0xffff))
    case 0xc9 => skip(in, 1 + in.getInt)
    case 0xca => in.getFloat.toDouble
    case 0xcb => in.getDouble
    case 0xcc => (in.get & 0xff).toLong
    case 0xcd => (in.getShort & 0xffff).toLong
    case 0xce => in.getInt & 0xffffffffL
    case 0xcf => in.getLong
    case 0xd0 => in.get.toLong
    case 0xd1 => in.getShort.toLong
    case 0xd2 => in.getInt.toLong
    case 0xd3 => in.getLong
    case t if t >= 0xd4 && t <= 0xd8 => skip(in, 1 + (1 << (t - 0xd4)))
    case 0xdc => readArray(in, in.getShort & 0xffff)
    case 0xdd => readArray(in, in.getInt)
    case 0xde => readMap(in, in.getShort & 0xffff)
    case 0xdf => readMap(in, in.getInt)
    case t => throw new IllegalArgumentException(s"msgpack type $t")
  }

  private def skip(in: ByteBuffer, n: Int) = { in.position(in.position() + n); Skip }

  private def readRaw(in: ByteBuffer, n: Int): Any = if (n == 0) "" else {
    val pt = in.get & 0xff
    val b = new Array[Byte](n - 1); in.get(b)
    if (pt == 3) new String(b, UTF_8) else raw(pt, b)
  }

  private def readArray(in: ByteBuffer, n: Int): Vector[Any] = Vector.fill(n)(read(in)).filter(_ != Skip)

  private def readMap(in: ByteBuffer, n: Int): Map[Any, Any] =
    Vector.fill(n)((read(in), read(in))).filter(_._1 != Skip).toMap
}
