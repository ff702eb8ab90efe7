package com.dalnorex.pipeline.processor.host

import akka.actor.{Inbox, Terminated}
import com.dalnorex.pipeline.processor.credit.CreditDeductor
import com.dalnorex.pipeline.testkit.Program
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.duration._

class ShutdownTest {

  @Test
  def writesPendingDeductionsAndStopsBeforeTheTimeout(): Unit = {
    Program.standIns
    Program.seedProject(projectId = 502, subscriberId = 5, credits = 10)
    val program = Program.start()
    try {
      program.system.actorSelection("/user/main/credit-deductor-supervisor") ! CreditDeductor.DeductCredit(502)
      val inbox = Inbox.create(program.system)
      inbox.watch(program.mainActor)
      val started = java.lang.System.nanoTime
      program.mainActor ! MainActor.ShutdownRequest
      assertTrue(inbox.receive(25.seconds).isInstanceOf[Terminated])
      assertTrue((java.lang.System.nanoTime - started).nanos < 10.seconds)
      assertEquals(9, Program.credits(502))
    } finally Await.ready(program.system.terminate(), 30.seconds)
  }
}
