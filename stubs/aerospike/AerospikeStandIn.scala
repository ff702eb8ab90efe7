// Test stand-in: an in-memory Aerospike server on 127.0.0.1 speaking the wire protocol of the
// Java client 3.3.4 (info/tending, get, put, operate with list append and map put, add, delete,
// touch, scan, TTLs, and an emulated "llist" UDF: update/add, scan, exists).
// Replaces the Aerospike database that Global.AeroSpikeNodes points to.
// Run alone: main(port) (0 = a free port) prints "READY 127.0.0.1:<port>"; in-process:
// AerospikeStandIn.start(port) returns the server (its port, nodes, stop()).
package stubs.aerospike

import java.io.{ByteArrayOutputStream, BufferedInputStream, DataInputStream, DataOutputStream, EOFException, OutputStream}
import java.net.{InetAddress, InetSocketAddress, ServerSocket, Socket}
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.util.control.NonFatal

object AerospikeStandIn {
  def main(args: Array[String]): Unit = {
    val server = start(if (args.nonEmpty) args(0).toInt else 0)
    println(s"READY ${server.nodes}")
    Thread.currentThread.join()
  }

  def start(port: Int = 0): AerospikeStandIn = new AerospikeStandIn(port)
}

class AerospikeStandIn(requestedPort: Int) {
  import Msgpack._

  private class Fail(val rc: Int, msg: String = "") extends Exception(msg)
  private case class Op(op: Int, name: String, value: Any)
  private case class Rec(set: Option[String], key: Option[Array[Byte]], bins: Map[String, Any], gen: Int, expire: Long)

  private val Epoch2010 = 1262304000L
  private val AllPartitions = Base64.getEncoder.encodeToString(Array.fill[Byte](512)(-1))
  private val lock = new Object
  private val store = mutable.LinkedHashMap[(String, ByteBuffer), Rec]()
  private val namespaces = mutable.ArrayBuffer[String]()
  private var partitionGeneration = 1

  private val server = new ServerSocket()
  server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 1024)
  val port: Int = server.getLocalPort
  def nodes: String = s"127.0.0.1:$port"
  private val open = ConcurrentHashMap.newKeySet[Socket]()
  daemon(while (!server.isClosed) try { val s = server.accept(); open.add(s); daemon(serve(s)) } catch { case NonFatal(_) => })

  def stop(): Unit = { server.close(); open.asScala.foreach(s => try s.close() catch { case NonFatal(_) => }) }

  private def daemon(body: => Unit): Unit = {
    val t = new Thread(new Runnable { def run(): Unit = body }, "aerospike-stand-in")
    t.setDaemon(true); t.start()
  }

  private def proto(t: Int, body: Array[Byte]) =
    ByteBuffer.allocate(8 + body.length).putLong((2L << 56) | (t.toLong << 48) | body.length).put(body).array

  private def serve(s: Socket): Unit = try {
    s.setTcpNoDelay(true)
    val in = new DataInputStream(new BufferedInputStream(s.getInputStream))
    val out = s.getOutputStream
    while (true) {
      val h = in.readLong()
      val body = new Array[Byte]((h & 0xffffffffffffL).toInt)
      in.readFully(body)
      ((h >>> 48) & 0xff).toInt match {
        case 1 => out.write(proto(1, info(new String(body, UTF_8))))
        case 3 => command(body, out)
        case _ => throw new EOFException
      }
      out.flush()
    }
  } catch { case NonFatal(_) => } finally { open.remove(s); s.close() }

  // Info (type 1): one "name\tvalue\n" per requested name, in request order.
  private def info(request: String): Array[Byte] = lock.synchronized {
    request.split("\n").filter(_.nonEmpty).map { name =>
      val value = name match {
        case "node" => "BB9020011AC4202"
        case "features" => "float;batch-index;cdt-list;cdt-map;geo"
        case "partition-generation" => partitionGeneration.toString
        case "replicas-master" => namespaces.map(_ + ":" + AllPartitions).mkString(";")
        case _ => ""
      }
      s"$name\t$value\n"
    }.mkString.getBytes(UTF_8)
  }

  private def now = java.lang.System.currentTimeMillis / 1000
  private def voidTime(r: Rec) = if (r.expire == 0) 0 else (r.expire - Epoch2010).toInt
  private def expired(r: Rec) = r.expire != 0 && r.expire <= now
  private def lookup(id: (String, ByteBuffer)) = store.get(id) match {
    case Some(r) if expired(r) => store -= id; None
    case found => found
  }

  private def msg(rc: Int, gen: Int = 0, void: Int = 0, fields: Seq[(Int, Array[Byte])] = Nil, ops: Seq[(String, Any)] = Nil, info3: Int = 0) = {
    val b = new ByteArrayOutputStream
    val o = new DataOutputStream(b)
    Seq(22, 0, 0, info3, 0, rc).foreach(o.write)
    o.writeInt(gen); o.writeInt(void); o.writeInt(0); o.writeShort(fields.size); o.writeShort(ops.size)
    fields.foreach { case (t, d) => o.writeInt(d.length + 1); o.write(t); o.write(d) }
    ops.foreach { case (n, v) =>
      val name = n.getBytes(UTF_8)
      val (pt, d) = toParticle(v)
      o.writeInt(4 + name.length + d.length); Seq(1, pt, 0, name.length).foreach(o.write); o.write(name); o.write(d)
    }
    b.toByteArray
  }

  // AS_MSG (type 3): a single-record command, a UDF call or a scan.
  private def command(body: Array[Byte], out: OutputStream): Unit = {
    val reply = try {
      val in = ByteBuffer.wrap(body)
      val Seq(info1, info2, info3) = (1 to 3).map(body(_) & 0xff)
      val ttl = in.getInt(10)
      val (nFields, nOps) = (in.getShort(18) & 0xffff, in.getShort(20) & 0xffff)
      in.position(body(0) & 0xff)
      def bytes(n: Int) = { val a = new Array[Byte](n); in.get(a); a }
      val fields = (1 to nFields).map { _ => val size = in.getInt; (in.get & 0xff) -> bytes(size - 1) }.toMap
      val ops = (1 to nOps).map { _ =>
        val size = in.getInt
        val Seq(op, pt, _, nameLength) = (1 to 4).map(_ => in.get & 0xff)
        Op(op, new String(bytes(nameLength), UTF_8), fromParticle(pt, bytes(size - 4 - nameLength)))
      }
      val ns = fields.get(0).map(new String(_, UTF_8)).getOrElse(throw new Fail(4))
      // A namespace is created on first use here, whereas an Aerospike server answers a command
      // for a namespace it was not configured with by a namespace error.
      lock.synchronized { if (!namespaces.contains(ns)) { namespaces += ns; partitionGeneration += 1 } }
      fields.get(4) match {
        case None => scan(ns, fields, info1, ops, out); return
        case Some(digest) => lock.synchronized {
          val id = (ns, ByteBuffer.wrap(digest))
          val old = lookup(id)
          if (fields.contains(30)) udf(id, old, fields, info2, info3, ttl)
          else if ((info2 & 2) != 0) { if (old.isEmpty) throw new Fail(2); store -= id; msg(0) }
          else if ((info2 & 1) == 0) read(old.getOrElse(throw new Fail(2)), info1, ops)
          else write(id, old, fields, info2, info3, ttl, ops)
        }
      }
    } catch {
      case f: Fail => msg(f.rc)
      case _: java.nio.BufferUnderflowException => msg(4)
      case NonFatal(_) => msg(1)
    }
    out.write(proto(3, reply))
  }

  private def read(r: Rec, info1: Int, ops: Seq[Op]) = {
    val bins =
      if ((info1 & 0x20) != 0) Nil
      else if ((info1 & 0x02) != 0 || ops.exists(_.name.isEmpty)) r.bins.toSeq
      else ops.flatMap(o => r.bins.get(o.name).map(o.name -> _))
    msg(0, r.gen, voidTime(r), ops = bins)
  }

  /**
   * Beyond whether the record exists, nothing is checked. A generation condition set by the client
   * is ignored here, whereas the server fails a write whose generation check does not hold.
   */
  private def checkWrite(old: Option[Rec], info2: Int, info3: Int): Unit = {
    if ((info2 & 0x20) != 0 && old.nonEmpty) throw new Fail(5)
    if ((info3 & 0x28) != 0 && old.isEmpty) throw new Fail(2)
  }

  private def save(id: (String, ByteBuffer), old: Option[Rec], fields: Map[Int, Array[Byte]], ttl: Int, bins: Map[String, Any]): Rec = {
    val expire = ttl match {
      case -2 => old.fold(0L)(_.expire)
      case t if t > 0 => now + t
      case _ => 0L
    }
    val set = fields.get(1).map(new String(_, UTF_8)).orElse(old.flatMap(_.set))
    val r = Rec(set, fields.get(2).orElse(old.flatMap(_.key)), bins, old.fold(1)(_.gen + 1), expire)
    if (bins.isEmpty) store -= id else store(id) = r
    r
  }

  private def write(id: (String, ByteBuffer), old: Option[Rec], fields: Map[Int, Array[Byte]], info2: Int, info3: Int, ttl: Int, ops: Seq[Op]) = {
    checkWrite(old, info2, info3)
    if (old.isEmpty && ops.forall(_.op == 1)) throw new Fail(2)
    var bins = if ((info3 & 0x30) != 0) Map.empty[String, Any] else old.fold(Map.empty[String, Any])(_.bins)
    val respondAll = (info2 & 0x80) != 0
    val results = ops.flatMap { o =>
      o.op match {
        case 1 => if (o.name.isEmpty) bins.toSeq else bins.get(o.name).map(o.name -> _).toSeq
        case 4 =>
          val (value, size) = cdt(bins.get(o.name), o.value)
          bins += o.name -> value
          Seq(o.name -> size)
        case code =>
          code match {
            case 2 => bins = if (o.value == null) bins - o.name else bins + (o.name -> o.value)
            case 5 =>
              val add = o.value match { case n: Long => n; case _ => throw new Fail(4) }
              bins.getOrElse(o.name, 0L) match { case n: Long => bins += o.name -> (n + add); case _ => throw new Fail(12) }
            case 9 | 10 =>
              def join[T](a: T, b: T)(f: (T, T) => T) = if (code == 9) f(a, b) else f(b, a)
              bins += o.name -> ((bins.get(o.name), o.value) match {
                case (None, v) => v
                case (Some(a: String), b: String) => join(a, b)(_ + _)
                case (Some(a: Raw), b: Raw) if a.ptype == b.ptype => raw(a.ptype, join(a.bytes, b.bytes)(_ ++ _))
                case _ => throw new Fail(12)
              })
            case 11 => if (old.isEmpty) throw new Fail(2)
            case _ => throw new Fail(16)
          }
          if (respondAll) Seq(o.name -> null) else Nil
      }
    }
    val r = save(id, old, fields, ttl, bins)
    msg(0, r.gen, voidTime(r), ops = results)
  }

  // CDT modify payload: u16 opcode, then a msgpack array of arguments. Returns (new bin value, size).
  private def cdt(current: Option[Any], payload: Any): (Any, Long) = {
    val b = payload match { case r: Raw => r.bytes; case _ => throw new Fail(4) }
    val code = ((b(0) & 0xff) << 8) | (b(1) & 0xff)
    val args = if (b.length > 2) unpack(b.drop(2)).asInstanceOf[Vector[Any]] else Vector()
    val result: Iterable[Any] = if (code < 64) {
      val list = current.getOrElse(Vector()) match { case l: Vector[_] => l; case _ => throw new Fail(12) }
      // Only list append and append-items and a few map writes are handled. Any other CDT
      // operation fails here with code 16, where the server carries it out.
      code match {
        case 1 => list :+ args(0)
        case 2 => list ++ args(0).asInstanceOf[Vector[Any]]
        case _ => throw new Fail(16)
      }
    } else {
      val map = current.getOrElse(Map()) match { case m: Map[_, _] => m.asInstanceOf[Map[Any, Any]]; case _ => throw new Fail(12) }
      def items = if (code == 66 || code == 68) args(0).asInstanceOf[Map[Any, Any]] else Map(args(0) -> args(1))
      code match {
        case 64 => map
        case 65 | 66 => if (items.keys.exists(map.contains)) throw new Fail(24); map ++ items
        case 67 | 68 => map ++ items
        case 69 => if (!map.contains(args(0))) throw new Fail(23); map ++ items
        case _ => throw new Fail(16)
      }
    }
    (result, result.size.toLong)
  }

  // The emulated "llist" package: a list bin kept ordered by element key.
  private def elementKey(e: Any) = e match { case m: Map[_, _] => m.asInstanceOf[Map[Any, Any]].getOrElse("key", null); case x => x }
  private def rank(v: Any) = v match { case _: Long | _: Double => 0; case _: String => 1; case _ => 2 }
  private def compare(a: Any, b: Any): Int = (a, b) match {
    case (x: Long, y: Long) => x compare y
    case (x: String, y: String) => x compareTo y
    case _ if rank(a) != rank(b) => rank(a) - rank(b)
    case _ if rank(a) == 0 => a.asInstanceOf[Number].doubleValue compare b.asInstanceOf[Number].doubleValue
    case _ => String.valueOf(a) compareTo String.valueOf(b)
  }

  private def udf(id: (String, ByteBuffer), old: Option[Rec], fields: Map[Int, Array[Byte]], info2: Int, info3: Int, ttl: Int) = {
    def text(f: Int) = fields.get(f).map(new String(_, UTF_8)).getOrElse("")
    val args = fields.get(32).map(unpack).getOrElse(Vector()).asInstanceOf[Vector[Any]]
    def ok(r: Option[Rec], v: Any) = msg(0, r.fold(0)(_.gen), r.fold(0)(voidTime), ops = Seq("SUCCESS" -> v))
    def fail(why: String) = msg(100, ops = Seq("FAILURE" -> why))
    val bin = args.headOption.collect { case s: String => s }
    val list = for (r <- old; b <- bin; v <- r.bins.get(b)) yield v
    // Only the scan, exists, update and add functions of the "llist" package get an answer here,
    // whereas the server runs whatever Lua modules are registered with it.
    if (text(30) != "llist" || bin.isEmpty) fail(s"unknown package or bad arguments: ${text(30)}")
    else if (list.exists(!_.isInstanceOf[Vector[_]])) fail("bin is not a large list")
    else {
      val elements = list.fold(Vector[Any]())(_.asInstanceOf[Vector[Any]])
      (text(31), args.lift(1)) match {
        case ("scan", _) => ok(old, list.orNull)
        case ("exists", Some(k)) => ok(old, list.map(_ => Vector(if (elements.exists(e => compare(elementKey(e), k) == 0)) 1L else 0L)).orNull)
        case ("update" | "add", Some(v)) =>
          checkWrite(old, info2, info3)
          val k = elementKey(v)
          val (before, after) = elements.partition(e => compare(elementKey(e), k) < 0)
          val updated = (before :+ v) ++ after.dropWhile(e => compare(elementKey(e), k) == 0)
          ok(Some(save(id, old, fields, ttl, old.fold(Map.empty[String, Any])(_.bins) + (bin.get -> updated))), 0L)
        case (fn, _) => fail(s"unknown function llist.$fn")
      }
    }
  }

  // Scan: rows in groups of about 64 KB, then a LAST terminator of its own.
  private def scan(ns: String, fields: Map[Int, Array[Byte]], info1: Int, ops: Seq[Op], out: OutputStream): Unit = {
    val set = fields.get(1).map(new String(_, UTF_8))
    val rows = lock.synchronized {
      store.retain((_, r) => !expired(r))
      store.toVector.filter { case ((n, _), r) => n == ns && set.forall(r.set.contains) }
    }
    val names = ops.map(_.name).filter(_.nonEmpty)
    val group = new ByteArrayOutputStream
    for (((_, digest), r) <- rows) {
      val rowFields = Seq(0 -> ns.getBytes(UTF_8)) ++ r.set.map(1 -> _.getBytes(UTF_8)) ++ Seq(4 -> digest.array) ++ r.key.map(2 -> _)
      val bins =
        if ((info1 & 0x20) != 0) Nil
        else if (names.isEmpty) r.bins.toSeq
        else names.flatMap(n => r.bins.get(n).map(n -> _))
      group.write(msg(0, r.gen, voidTime(r), rowFields, bins))
      if (group.size > 65536) { out.write(proto(3, group.toByteArray)); group.reset() }
    }
    if (group.size > 0) out.write(proto(3, group.toByteArray))
    out.write(proto(3, msg(0, info3 = 1)))
  }
}
