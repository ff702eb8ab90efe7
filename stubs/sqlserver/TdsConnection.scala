// SQL Server stand-in (test code, not shipped): one client connection speaking TDS 7.4 without TLS:
// PRELOGIN, LOGIN7, SQL batches, RPCs (sp_executesql, sp_prepexec, sp_prepare, sp_execute,
// sp_unprepare, spUpdateProjectCreditsByString by name) and ATTENTION. Part of the stand-in for the
// SQL Server that the credit and project-settings repositories use.
package stubs.sqlserver

import java.io.{BufferedOutputStream, ByteArrayOutputStream, DataInputStream, EOFException, IOException}
import java.net.Socket
import java.nio.charset.StandardCharsets.UTF_16LE
import java.nio.{ByteBuffer, ByteOrder}
import java.sql.Connection

import scala.collection.mutable.ArrayBuffer

/**
 * Serves one client socket: it reassembles each incoming message from its packets, routes it by
 * message type to the prelogin, login, SQL batch, RPC or attention handling, and writes the
 * token-stream reply back as packets. Statements run through a SqlSession over the given H2
 * connection, and any exception becomes an error reply, so the connection stays open. The H2
 * connection is closed once the client goes away.
 */
private[sqlserver] final class TdsConnection(socket: Socket, h2: Connection) {
  import TdsConnection._

  socket.setTcpNoDelay(true)
  private val in = new DataInputStream(socket.getInputStream)
  private val out = new BufferedOutputStream(socket.getOutputStream)
  private val session = new SqlSession(h2)
  private var packetSize = 4096
  private var negotiatedPacketSize = 4096
  private var packetId = 0
  private var database = "master"

  def serve(): Unit =
    try Iterator.continually(readMessage()).takeWhile(_.isDefined).flatten.foreach { case (kind, payload) =>
      send(try handle(kind, payload) catch { case e: Exception => failure(kind, 50000, String.valueOf(e.getMessage)) })
      packetSize = negotiatedPacketSize // the driver switches on reading the login reply's ENVCHANGE
    }
    catch { case _: IOException => () } // the client went away
    finally h2.close()

  /** A whole client message (packets reassembled up to the one marked end-of-message); None at EOF. */
  private def readMessage(): Option[(Int, Array[Byte])] = {
    val payload = new ByteArrayOutputStream
    val header = new Array[Byte](8)
    do {
      try in.readFully(header) catch { case _: EOFException => return None }
      val body = new Array[Byte]((((header(2) & 0xff) << 8) | (header(3) & 0xff)) - 8)
      in.readFully(body)
      payload.write(body)
    } while ((header(1) & 0x01) == 0)
    Some((header(0) & 0xff, payload.toByteArray))
  }

  /** Writes a reply as type-4 packets no longer than the negotiated packet size. */
  private def send(reply: Array[Byte]): Unit = {
    val chunk = packetSize - 8
    var at = 0
    do {
      val length = math.min(chunk, reply.length - at)
      packetId = (packetId + 1) % 256
      val last = at + length == reply.length
      // The SPID bytes are fixed at 51 for every connection, whereas SQL Server puts each
      // session's own id in this header field.
      out.write(Array[Byte](4, if (last) 1 else 0, ((length + 8) >> 8).toByte, (length + 8).toByte, 0, 51, packetId.toByte, 0))
      out.write(reply, at, length)
      at += length
    } while (at < reply.length)
    out.flush()
  }

  private def handle(kind: Int, payload: Array[Byte]): Array[Byte] = kind match {
    case 0x12 => // PRELOGIN: VERSION 15.0.2000, ENCRYPTION 0x02 (not supported, so no TLS at all)
      Array(0x00, 0x00, 0x0b, 0x00, 0x06, 0x01, 0x00, 0x11, 0x00, 0x01, 0xff, 0x0f, 0x00, 0x07, 0xd0, 0x00, 0x00, 0x02).map(_.toByte)
    case 0x10 => login(payload)
    case 0x01 => batch(new Reader(payload))
    case 0x03 => rpc(new Reader(payload))
    case 0x06 => new Tokens().done(DONE, 0x0020, 0, 0).bytes
    case other => failure(other, 50000, s"The stand-in does not take TDS messages of type 0x${other.toHexString}.")
  }

  /**
   * Login never reads the user name or password, so any credentials succeed, whereas SQL Server
   * rejects logins it cannot authenticate.
   */
  private def login(payload: Array[Byte]): Array[Byte] = {
    val b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
    val requested = b.getInt(8)
    val at = b.getShort(68) & 0xffff
    val requestedDatabase = new String(payload, at, (b.getShort(70) & 0xffff) * 2, UTF_16LE)
    val size = if (requested >= 512 && requested <= 32767) requested else 4096
    val reply = new Tokens()
    if (requestedDatabase.nonEmpty) useDatabase(reply, requestedDatabase)
    reply.u8(0xe3).u16(8).u8(7).u8(5).raw(Collation).u8(0) // collation ENVCHANGE: the driver needs it
    reply.u8(0xad).u16(50).u8(1).raw(Array(0x74, 0x00, 0x00, 0x04).map(_.toByte)).bVarchar("Microsoft SQL Server")
      .raw(Array(0x0f, 0x00, 0x07, 0xd0).map(_.toByte))
    negotiatedPacketSize = size
    reply.envChange(4, size.toString, "4096").done(DONE, 0, 0, 0).bytes
  }

  private def batch(r: Reader): Array[Byte] = {
    r.skipAllHeaders()
    val reply = new Tokens()
    session.run(r.utf16(r.remaining / 2), Map.empty) match {
      case SqlError(number, message) => reply.error(number, message).done(DONE, 0x0002, 0, 0)
      case Rows(columns, rows) => reply.rows(columns, rows).done(DONE, 0x0010, 0xc1, rows.size)
      case Count(command, count) => reply.done(DONE, if (command != 0) 0x0010 else 0, command, count)
      case Procedure => reply.done(DONEINPROC, 0x0001, 0xc5, 0).returnStatus().done(DONEPROC, 0, 0, 0)
      case Acknowledged => reply.done(DONE, 0, 0, 0)
      case UseDatabase(name) => useDatabase(reply, name).done(DONE, 0, 0, 0)
    }
    reply.bytes
  }

  private def rpc(r: Reader): Array[Byte] = {
    r.skipAllHeaders()
    val nameLength = r.u16()
    val target: Either[String, Int] = if (nameLength == 0xffff) Right(r.u16()) else Left(r.utf16(nameLength))
    r.u16() // option flags
    val params = ArrayBuffer[Any]()
    while (r.remaining > 0) {
      val parameterNameLength = r.u8()
      // SQL Server accepts several RPCs in one request, separated by these batch flags; this stub
      // instead answers the whole request with an error.
      if (parameterNameLength == 0xff || parameterNameLength == 0x80)
        return failure(3, 50000, "The stand-in takes one RPC per request.")
      r.utf16(parameterNameLength)
      r.u8() // status
      params += r.value()
    }
    def text(i: Int) = params.lift(i).map(v => if (v == null) null else v.toString).orNull
    target match {
      case Right(10) => rpcReply(session.run(text(0), SqlSession.bind(text(1), params.drop(2))), None)
      case Right(13) =>
        val handle = session.prepare(text(2), text(1))
        rpcReply(session.execute(handle, params.drop(3)), Some(handle))
      case Right(11) => rpcReply(Acknowledged, Some(session.prepare(text(2), text(1))))
      case Right(12) => rpcReply(session.execute(text(0).toInt, params.drop(1)), None)
      case Right(15) => session.unprepare(text(0).toInt); rpcReply(Acknowledged, None)
      case Right(id) => failure(3, 50000, s"The stand-in does not take system procedure id $id.")
      case Left(name) if SqlSession.isDeductProcedure(name) => rpcReply(session.deduct(text(0), text(1)), None)
      case Left(name) => failure(3, 2812, s"Could not find stored procedure '$name'.")
    }
  }

  private def rpcReply(outcome: Outcome, handle: Option[Int]): Array[Byte] = {
    val reply = new Tokens()
    outcome match {
      case SqlError(number, message) => return failure(3, number, message)
      case Rows(columns, rows) => reply.rows(columns, rows).done(DONEINPROC, 0x0011, 0xc1, rows.size)
      case Count(command, count) => reply.done(DONEINPROC, if (command != 0) 0x0011 else 0x0001, command, count)
      case Procedure => reply.done(DONEINPROC, 0x0001, 0xc5, 0)
      case Acknowledged => ()
      case UseDatabase(name) => useDatabase(reply, name)
    }
    // The return status is always 0, whereas SQL Server returns the value of the procedure's
    // RETURN statement.
    reply.returnStatus()
    handle.foreach(h => reply.u8(0xac).u16(0).u8(0).u8(1).u32(0).u16(0).u8(0x26).u8(4).u8(4).u32(h))
    reply.done(DONEPROC, 0, 0, 0).bytes
  }

  private def useDatabase(reply: Tokens, name: String): Tokens = {
    reply.envChange(1, name, database)
    database = name
    reply
  }

  /** ERROR, then DONE (batch) or DONEPROC (RPC) with the error bit: the driver throws, the connection stays. */
  private def failure(kind: Int, number: Int, message: String): Array[Byte] =
    new Tokens().error(number, message).done(if (kind == 3) DONEPROC else DONE, 0x0002, 0, 0).bytes
}

private[sqlserver] object TdsConnection {
  val DONE = 0xfd
  val DONEPROC = 0xfe
  val DONEINPROC = 0xff
  /** SQL_Latin1_General_CP1_CI_AS: LCID 0x0409, flags 0x00D0, sort id 0x34. */
  val Collation: Array[Byte] = Array(0x09, 0x04, 0xd0, 0x00, 0x34).map(_.toByte)

  /** Little-endian reader over a request payload. */
  final class Reader(payload: Array[Byte]) {
    private val b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
    def remaining: Int = b.remaining
    def u8(): Int = b.get() & 0xff
    def u16(): Int = b.getShort() & 0xffff
    def bytes(n: Int): Array[Byte] = { val a = new Array[Byte](n); b.get(a); a }
    def utf16(chars: Int): String = new String(bytes(chars * 2), UTF_16LE)
    def skipAllHeaders(): Unit = b.position(b.getInt(0))

    /** A parameter's TYPE_INFO and value; NVARCHAR and VARCHAR as String, INTN as Int or Long. */
    def value(): Any = u8() match {
      case t @ (0xe7 | 0xa7 | 0xa5) =>
        val maxLength = u16()
        if (t != 0xa5) bytes(5)
        val raw = if (maxLength == 0xffff) plp() else u16() match { case 0xffff => null; case n => bytes(n) }
        if (raw == null || t == 0xa5) raw else new String(raw, if (t == 0xe7) "UTF-16LE" else "windows-1252")
      case 0x26 => u8(); u8() match {
        case 0 => null
        case 1 => u8()
        case 2 => b.getShort().toInt
        case 4 => b.getInt()
        case _ => b.getLong()
      }
      case 0x68 => u8(); if (u8() == 0) null else u8() != 0
      case 0x6d => u8(); u8() match { case 0 => null; case 4 => b.getFloat(); case _ => b.getDouble() }
      case 0x38 => b.getInt()
      case t => throw new IllegalArgumentException(s"The stand-in does not take parameters of TDS type 0x${t.toHexString}.")
    }

    /** A partially length-prefixed value: u64 total (all ones = NULL), then u32-length chunks up to a zero one. */
    private def plp(): Array[Byte] =
      if (b.getLong() == -1L) null
      else {
        val all = new ByteArrayOutputStream
        Iterator.continually(b.getInt()).takeWhile(_ != 0).foreach(n => all.write(bytes(n)))
        all.toByteArray
      }
  }

  /** Little-endian writer of reply tokens. */
  final class Tokens {
    private val out = new ByteArrayOutputStream
    def bytes: Array[Byte] = out.toByteArray
    def u8(v: Int): Tokens = { out.write(v); this }
    def u16(v: Int): Tokens = u8(v).u8(v >> 8)
    def u32(v: Int): Tokens = u16(v).u16(v >> 16)
    def u64(v: Long): Tokens = u32(v.toInt).u32((v >> 32).toInt)
    def raw(a: Array[Byte]): Tokens = { out.write(a); this }
    def bVarchar(s: String): Tokens = u8(s.length).raw(s.getBytes(UTF_16LE))
    def usVarchar(s: String): Tokens = u16(s.length).raw(s.getBytes(UTF_16LE))

    def done(token: Int, status: Int, command: Int, count: Long): Tokens = u8(token).u16(status).u16(command).u64(count)
    def returnStatus(): Tokens = u8(0x79).u32(0)

    def envChange(kind: Int, newValue: String, oldValue: String): Tokens =
      u8(0xe3).u16(3 + 2 * (newValue.length + oldValue.length)).u8(kind).bVarchar(newValue).bVarchar(oldValue)

    def error(number: Int, message: String): Tokens = {
      // State is fixed at 1 and severity at 16 for every error, whereas SQL Server reports each
      // error's own state and severity.
      val body = new Tokens().u32(number).u8(1).u8(16).usVarchar(message).bVarchar("standin").bVarchar("").u32(1).bytes
      u8(0xaa).u16(body.length).raw(body)
    }

    def rows(columns: Seq[Column], rows: Seq[Seq[Any]]): Tokens = {
      u8(0x81).u16(columns.size)
      for (c <- columns) {
        u32(0).u16(0x0009).u8(c.tdsType)
        if (c.tdsType == 0xe7) u16(8000).raw(Collation) else u8(c.width)
        bVarchar(c.name)
      }
      for (row <- rows) {
        u8(0xd1)
        for ((c, v) <- columns.zip(row)) (c.tdsType, v) match {
          case (0xe7, null) => u16(0xffff)
          case (0xe7, s) => val a = s.toString.getBytes(UTF_16LE); u16(a.length).raw(a)
          case (_, null) => u8(0)
          case (0x68, flag: Boolean) => u8(1).u8(if (flag) 1 else 0)
          case (0x6d, f: Float) => u8(4).u32(java.lang.Float.floatToIntBits(f))
          case (0x6d, d: Double) => u8(8).u64(java.lang.Double.doubleToLongBits(d))
          case (_, n: Long) => u8(c.width); c.width match { case 2 => u16(n.toInt); case 4 => u32(n.toInt); case _ => u64(n) }
        }
      }
      this
    }
  }
}
