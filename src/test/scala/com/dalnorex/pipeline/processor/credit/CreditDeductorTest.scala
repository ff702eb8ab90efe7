package com.dalnorex.pipeline.processor.credit

import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}

import akka.actor.Props
import com.dalnorex.pipeline.common.dal.SqlServerTestBase
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions.ProjectCreditCurrentState
import com.dalnorex.pipeline.common.dal.credit.SqlCreditRepository
import org.junit.Assert._
import org.junit.Test

class CreditDeductorTest extends SqlServerTestBase {

  /** Each deductProjectCredits call, with whether it succeeded. */
  val writes = new LinkedBlockingQueue[(Map[Int, Int], Boolean)]()

  def startDeductor(): (SqlCreditRepository, akka.actor.ActorRef) = {
    // Records each call's map and outcome, then rethrows so the deductor still sees the failure.
    val repository = new SqlCreditRepository(configuration) {
      override def deductProjectCredits(projectsAndCredits: Map[Int, Int]): Unit =
        try { super.deductProjectCredits(projectsAndCredits); writes.put(projectsAndCredits -> true) }
        catch { case e: Exception => writes.put(projectsAndCredits -> false); throw e }
    }
    repository.init()
    (repository, system.actorOf(Props(new CreditDeductor(configuration, repository, ec))))
  }

  /**
   * Returns null when no write arrives within ten seconds.
   */
  def nextWrite(): (Map[Int, Int], Boolean) = writes.poll(10, TimeUnit.SECONDS)

  @Test def deductionsAreSummedPerProjectAndWrittenOnTheInterval(): Unit = {
    seedCredits(1 -> 10, 2 -> 1, 3 -> 5)
    val (repository, deductor) = startDeductor()
    try {
      Seq(1, 2, 1, 1).foreach(deductor ! CreditDeductor.DeductCredit(_))

      // Project 1 was deducted three times and project 2 once. That leaves 10-3 for project 1 with
      // credits and 1-1 for project 2 without, and project 3 is untouched.
      assertEquals(Map(1 -> 3, 2 -> 1) -> true, nextWrite())
      assertEquals(Map(1 -> ProjectCreditCurrentState(1, true), 2 -> ProjectCreditCurrentState(2, false),
        3 -> ProjectCreditCurrentState(3, true)), repository.getProjectCreditCurrentStates)
    } finally repository.dispose()
  }

  @Test def aFailedWriteIsRestoredAndWrittenOnTheNextInterval(): Unit = {
    seedCredits(1 -> 10)
    // With the table renamed away, the first write fails.
    seed("ALTER TABLE ProjectCredits RENAME TO ProjectCreditsAway")
    val (repository, deductor) = startDeductor()
    try {
      Seq(1, 1).foreach(deductor ! CreditDeductor.DeductCredit(_))
      assertEquals(Map(1 -> 2) -> false, nextWrite())
      seed("ALTER TABLE ProjectCreditsAway RENAME TO ProjectCredits")

      // Failed retries of the same sums may repeat until the table returns, and the first other
      // write must be those sums succeeding.
      val retried = Iterator.continually(nextWrite()).dropWhile(_ == (Map(1 -> 2) -> false)).next()
      assertEquals(Map(1 -> 2) -> true, retried)
      val h2 = server.h2Connection()
      try {
        val credits = h2.createStatement().executeQuery("SELECT Credits FROM ProjectCredits")
        // Ten credits less the two deductions leave 8, so the retried sum was applied once.
        assertTrue(credits.next() && credits.getInt(1) == 8)
      } finally h2.close()
    } finally repository.dispose()
  }
}
