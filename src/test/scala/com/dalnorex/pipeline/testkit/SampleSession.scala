package com.dalnorex.pipeline.testkit

import java.util.Base64

import com.dalnorex.pipeline.common.dal.SessionsRepository
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionMetadata
import com.dalnorex.pipeline.common.utils.Deflate

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

/**
 * A short recorded page view in protocol 14, as the collector stores it: init, load, location
 * upload and two streams in message 0's query string; mouse moves, a button press and two clicks in
 * message 1's text body; the page and a style sheet on streams 1 and 2; scrolls and the unload with
 * an exit pause in the binary body of the last message.
 */
object SampleSession {
  val queryActions = "aMozilla%2F5.0&Linux&SQ4eAAYYvP5WgA&2&SOEZASMgYwAB1en-us&AAAAHhAAAABADCBACYwMgAAKFEDCK" +
    "Bhttps%3A%2F%2Fwww.google.com%2Fsearch%3Fq%3Dshoes&A" + "bSOEZASMgYwCYwyACYwMgA8DI" +
    "Khttps%3A%2F%2Fshop.example.com%2Fcart%2Findex.html&F" + "WBPA" + "WCPA" + "OBF" + "CHABAA&CBkPoKyDI&K"
  val textActions = "fRBky8EE" + "fpKUe" + "hIAF" + "nHF" + "nJF"
  val binaryActions = "e8GQ8GV" + "E8CW8Bk" + "cEs8Po"
  val html = """<html><head><title>Cart</title></head><body><a href="/pay">Pay</a></body></html>"""
  val css = "a>b{color:red}"

  def deflated(text: String): Array[Byte] = Deflate.encodeBase64(Deflate.compress(text.getBytes("UTF-8")))

  /** (query string, body) of each message, in message id order; the last one ends the session. */
  def messages(sessionId: Long, projectId: Int): Seq[(String, Array[Byte])] = Seq(
    s"$sessionId&$projectId&e&0&0&0&0&$queryActions&0" -> Array.emptyByteArray,
    s"$sessionId&$projectId&e&1&0&1&0&0" -> textActions.getBytes("UTF-8"),
    s"$sessionId&$projectId&e&2&1&0&32&0" -> deflated(html),
    s"$sessionId&$projectId&e&3&2&0&32&0" -> deflated(css),
    s"$sessionId&$projectId&e&4&0&2&1&64" -> Base64.getDecoder.decode(binaryActions))

  /** Writes the session as the collector does: its header, then the messages of the given ids, the last of them as the last message. */
  def write(repository: SessionsRepository, metadata: SessionMetadata, ids: Seq[Int] = 0 to 4): Unit = {
    val chosen = ids.map(id => (id, messages(metadata.sessionId, metadata.projectId)(id)))
    Await.result(repository.initializeSession(metadata).flatMap { _ =>
      Future.sequence(chosen.dropRight(1).map { case (id, (query, body)) => repository.createSessionData(metadata.sessionId, metadata.projectId, id, query, body) })
    }.flatMap { _ =>
      chosen.lastOption.fold(Future.successful(true)) { case (id, (query, body)) => repository.createSessionDataLastMessage(metadata.sessionId, metadata.projectId, id, query, body) }
    }, 10.seconds)
  }
}
