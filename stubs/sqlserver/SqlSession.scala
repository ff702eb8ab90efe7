// SQL Server stand-in (test code, not shipped): runs one client connection's T-SQL on its H2
// connection: binds @name parameters, acknowledges the transaction and SET statements H2 lacks, and
// does the work of the procedure spUpdateProjectCreditsByString. Part of the stand-in for the SQL
// Server that the credit and project-settings repositories use.
package stubs.sqlserver

import java.sql.{Connection, PreparedStatement, ResultSet, SQLException, Types}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

private[sqlserver] sealed trait Outcome
private[sqlserver] case class Rows(columns: Seq[Column], rows: Seq[Seq[Any]]) extends Outcome
private[sqlserver] case class Count(command: Int, count: Long) extends Outcome
private[sqlserver] case object Procedure extends Outcome
private[sqlserver] case object Acknowledged extends Outcome
private[sqlserver] case class UseDatabase(name: String) extends Outcome
private[sqlserver] case class SqlError(number: Int, message: String) extends Outcome

/** A result column: its TDS type (0x26 INTN, 0x68 BITN, 0x6D FLTN, 0xE7 NVARCHAR) and width. */
private[sqlserver] case class Column(name: String, tdsType: Int, width: Int)

private[sqlserver] class StandInError(val number: Int, message: String) extends Exception(message)

private[sqlserver] final class SqlSession(h2: Connection) {
  import SqlSession._

  private val handles = mutable.Map[Int, (String, Seq[String])]()
  private var lastHandle = 0

  def prepare(statement: String, declaration: String): Int = {
    lastHandle += 1
    handles(lastHandle) = (statement, names(declaration))
    lastHandle
  }

  def unprepare(handle: Int): Unit = handles -= handle

  def execute(handle: Int, values: Seq[Any]): Outcome = handles.get(handle) match {
    case Some((statement, names)) => run(statement, names.zip(values).toMap)
    case None => SqlError(8179, s"Could not find prepared statement with handle $handle.")
  }

  /** Runs one statement; `values` are keyed by lower-case parameter name without the @. */
  def run(statement: String, values: Map[String, Any]): Outcome = failures {
    val text = statement.trim.stripSuffix(";").trim
    def value(name: String) = values.getOrElse(name.drop(1).toLowerCase,
      throw new StandInError(137, s"""Must declare the scalar variable "$name"."""))
    text match {
      case DeductCall(ids, credits) => deduct(value(ids), value(credits))
      case Acknowledge() =>
        UnprepareCall.findAllMatchIn(text).foreach(m => unprepare(m.group(1).toInt))
        Acknowledged
      case Use(name) => UseDatabase(name)
      case TranCount() => Rows(Seq(Column("", 0x26, 4)), Seq(Seq(0L)))
      case _ =>
        val (sql, names) = parameters(text)
        val prepared = h2.prepareStatement(sql)
        try {
          for ((name, i) <- names.zipWithIndex) bindValue(prepared, i + 1, value(name))
          if (prepared.execute()) rows(prepared.getResultSet)
          else Count(Commands.getOrElse(text.takeWhile(_.isLetter).toUpperCase, 0), prepared.getUpdateCount)
        } finally prepared.close()
    }
  }

  /**
   * spUpdateProjectCreditsByString: both lists split on commas and paired by position; an empty id
   * is skipped, an empty credit is 0; every item is checked before anything is deducted, and all
   * deductions commit together.
   */
  def deduct(projectIds: Any, credits: Any): Outcome = failures {
    def items(v: Any) = if (v == null || v.toString.isEmpty) Array.empty[String] else v.toString.split(",", -1).map(_.trim)
    def int(item: String) =
      try if (item.isEmpty) 0 else item.toInt
      catch { case _: NumberFormatException =>
        throw new StandInError(245, s"Conversion failed when converting the nvarchar value '$item' to data type int.")
      }
    val pairs = items(projectIds).zip(items(credits)).filter(_._1.nonEmpty).map { case (id, credit) => (int(id), int(credit)) }
    h2.setAutoCommit(false)
    try {
      val update = h2.prepareStatement("UPDATE ProjectCredits SET Credits = Credits - ? WHERE ProjectId = ?")
      try for ((id, credit) <- pairs) { update.setInt(1, credit); update.setInt(2, id); update.executeUpdate() }
      finally update.close()
      h2.commit()
    } catch { case e: SQLException => h2.rollback(); throw e }
    finally h2.setAutoCommit(true)
    Procedure
  }

  private def failures(body: => Outcome): Outcome =
    try body catch {
      case e: StandInError => SqlError(e.number, e.getMessage)
      case e: SQLException => SqlError(50000, e.getMessage)
    }

  private def bindValue(statement: PreparedStatement, i: Int, value: Any): Unit = value match {
    case null => statement.setNull(i, Types.NULL)
    case v: String => statement.setString(i, v)
    case v: Int => statement.setInt(i, v)
    case v: Long => statement.setLong(i, v)
    case v: Boolean => statement.setBoolean(i, v)
    case v: Double => statement.setDouble(i, v)
    case v: Float => statement.setFloat(i, v)
    case v: Array[Byte] => statement.setBytes(i, v)
  }

  private def rows(rs: ResultSet): Rows = {
    val meta = rs.getMetaData
    val columns = (1 to meta.getColumnCount).map { i =>
      val (tdsType, width) = meta.getColumnType(i) match {
        case Types.INTEGER => (0x26, 4)
        case Types.BIGINT => (0x26, 8)
        case Types.SMALLINT | Types.TINYINT => (0x26, 2)
        case Types.BOOLEAN | Types.BIT => (0x68, 1)
        case Types.FLOAT | Types.DOUBLE => (0x6d, 8)
        case Types.REAL => (0x6d, 4)
        case _ => (0xe7, 0)
      }
      Column(meta.getColumnLabel(i), tdsType, width)
    }
    val all = ArrayBuffer[Seq[Any]]()
    while (rs.next()) all += columns.zipWithIndex.map { case (c, k) =>
      val v: Any = (c.tdsType, c.width) match {
        case (0x26, _) => rs.getLong(k + 1)
        case (0x68, _) => rs.getBoolean(k + 1)
        case (0x6d, 4) => rs.getFloat(k + 1)
        case (0x6d, _) => rs.getDouble(k + 1)
        case _ =>
          val s = rs.getString(k + 1)
          if (s != null && s.length > 4000) throw new StandInError(50000, s"A value of ${c.name} is longer than the stand-in's 4000 characters.")
          s
      }
      if (rs.wasNull) null else v
    }
    rs.close()
    Rows(columns, all)
  }
}

private[sqlserver] object SqlSession {
  private val DeductCall =
    """(?is)EXEC(?:UTE)?\s+(?:\[?dbo\]?\.)?\[?spUpdateProjectCreditsByString\]?\s+(@\w+)\s*,\s*(@\w+)""".r
  private val Tran = """(?:\s+TRAN(?:SACTION)?)"""
  /** Transaction control and SET statements, alone or in a row: acknowledged, never run (H2 rejects them). */
  private val Acknowledge = (s"""(?is)(?:\\s*(?:IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+(?:COMMIT|ROLLBACK)$Tran?|BEGIN$Tran|""" +
    s"""COMMIT$Tran?|ROLLBACK$Tran?|SAVE$Tran\\s+\\w+|EXEC(?:UTE)?\\s+sp_(?:cursor)?unprepare\\s+\\d+|""" +
    """SET\s+(?:(?!\b(?:SET|IF|BEGIN|COMMIT|ROLLBACK|SAVE|EXEC|EXECUTE)\b)[^;])+)\s*;?)+""").r
  private val UnprepareCall = """(?i)sp_unprepare\s+(\d+)""".r
  private val Use = """(?is)USE\s+\[?(\w+)\]?""".r
  private val TranCount = """(?is)SELECT\s+@@TRANCOUNT""".r
  private val Commands = Map("INSERT" -> 0xc3, "DELETE" -> 0xc4, "UPDATE" -> 0xc5, "MERGE" -> 0xc5)

  def isDeductProcedure(name: String): Boolean =
    name.replaceAll("[\\[\\]]", "").toLowerCase.stripPrefix("dbo.") == "spupdateprojectcreditsbystring"

  /** The parameter names a declaration such as "@P0 nvarchar(4000),@P1 int" lists, lower-case, without @. */
  def names(declaration: String): Seq[String] =
    if (declaration == null) Nil else "@(\\w+)".r.findAllMatchIn(declaration).map(_.group(1).toLowerCase).toList

  def bind(declaration: String, values: Seq[Any]): Map[String, Any] = names(declaration).zip(values).toMap

  /** Replaces each @name (not @@name, not inside '...' or [...]) with ? and lists the names in order, with their @. */
  def parameters(text: String): (String, Seq[String]) = {
    val sql = new StringBuilder
    val found = ArrayBuffer[String]()
    var closing = 0.toChar
    var i = 0
    def wordChar(at: Int) = at < text.length && (text(at).isLetterOrDigit || text(at) == '_')
    while (i < text.length) {
      val c = text(i)
      if (closing != 0) { if (c == closing) closing = 0; sql += c; i += 1 }
      else if (c == '@' && wordChar(i + 1) && (i == 0 || text(i - 1) != '@')) {
        val end = (i + 1 until text.length).find(!wordChar(_)).getOrElse(text.length)
        found += text.substring(i, end)
        sql += '?'
        i = end
      } else {
        if (c == '\'') closing = '\'' else if (c == '[') closing = ']'
        sql += c
        i += 1
      }
    }
    (sql.toString, found)
  }
}
