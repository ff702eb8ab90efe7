package com.dalnorex.pipeline.common.dal

import akka.actor.Props
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions._
import com.dalnorex.pipeline.common.dal.credit.{CreditUpdaterActor, SqlCreditRepository}
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions._
import com.dalnorex.pipeline.common.dal.projectsettings.{ProjectSettingsUpdater, SqlProjectSettingsRepository}
import com.dalnorex.pipeline.common.utils.PeriodicUpdateActor.DataUpdateEvent
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.duration._

class SqlServerRepositoriesTest extends SqlServerTestBase {

  @Test def projectSettingsLoadIntoTheUpdatersAgent(): Unit = {
    // Each row has seven columns. The third column, 1 or 2, is expected to map to ProcessingType
    // Full or EventTriggering.
    seed("INSERT INTO ProjectRecordingConfiguration VALUES (?, ?, ?, ?, ?, ?, ?)",
      Seq(1, 100, 1, 0.5, true, false, true), Seq(2, 200, 2, 1.0, false, true, false))
    val config = configuration
    val settings = emptyProjectSettingsAgent
    val event = startUnderParent(Props(new ProjectSettingsUpdater(config, new SqlProjectSettingsRepository(config), settings)))

    // The updater's first message to its parent is the update event, and the asserts below expect
    // the state filled by then.
    assertEquals(projectSettingsUpdateEventName, Await.result(event.future, 20.seconds).asInstanceOf[DataUpdateEvent[_]].name)
    assertEquals(Some(ProjectSettings(1, 100, ProcessingType.Full, 0.5, true, false, true)), settings(1))
    assertEquals(Some(ProjectSettings(2, 200, ProcessingType.EventTriggering, 1.0, false, true, false)), settings(2))
    // A project with no row reads as None.
    assertEquals(None, settings(3))
  }

  @Test def creditStatesLoadIntoProjectCreditsState(): Unit = {
    seedCredits(1 -> 10, 2 -> 0)
    val config = configuration
    val state = emptyProjectCreditsState
    val event = startUnderParent(Props(new CreditUpdaterActor(config, new SqlCreditRepository(config), state)))

    assertEquals(creditUpdateEventName, Await.result(event.future, 20.seconds).asInstanceOf[DataUpdateEvent[_]].name)
    // Ten credits give hasCredits true and zero credits give false.
    assertEquals(Some(ProjectCreditCurrentState(1, hasCredits = true)), state(1))
    assertEquals(Some(ProjectCreditCurrentState(2, hasCredits = false)), state(2))
  }
}
