/*
 * Resolves the stored details for an incoming session message, after checking that the message's
 * project is defined and has credits. A project problem fails the future with
 * SessionProcessingException before storage is queried. Otherwise the details are read, the
 * open-session entry is deleted, and the result is checked against a maximum duration from
 * configuration. Storage failures are mapped to ProcessingError kinds inside the same exception
 * type.
 */
package com.dalnorex.pipeline.processor.logic.flow

import com.aerospike.client.AerospikeException
import com.aerospike.client.ResultCode
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepository
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionDetails
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions.{ProjectCreditCurrentState, ProjectCreditsState}
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.SessionMessage
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.ProcessingError
import com.google.inject.Inject

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.concurrent.duration._
import scala.util.control.NonFatal

class SessionsProvider @Inject()(configuration: Configuration, sessionsRepo: SessionsRepository, creditState: ProjectCreditsState) extends LazyLogger {

  def getSession(msg: SessionMessage): Future[SessionDetails] = {
    // getOrElse takes its argument by name, so the repository is only queried when validateProject
    // returns None.
    validateProject(msg).map(err => {
      Future.failed(SessionProcessingException(msg, err))
    }).getOrElse(getSessionDetails(msg))
  }

  def getSessionDetails(msg: SessionMessage): Future[SessionDetails] = {
    sessionsRepo.getSessionDetails(msg.sessionId).flatMap {
      details =>
        // The delete runs only after a successful read. The details are returned once it
        // completes, and a failed delete fails the whole result.
        sessionsRepo.deleteOpenSession(msg.sessionId).map {
          case _ =>
            debug(s"Successfully read session details: $details")
            details
        }
    }.transform(
      details => {
        // The requeue interval in minutes also serves as the maximum session duration; for
        // example, a value of 30 becomes 30.minutes. A non-numeric value throws here and fails the
        // future directly, without going through the failure mapping below.
        val maxSessionDuration = configuration("Processor", "SessionRequeueIntervalInMinutes").toInt.minutes
        SessionValidation.validateSession(msg, details, maxSessionDuration) match {
          case None => details //session is valid
          // Throwing inside transform's success function fails the returned future with this
          // exception, carrying the details that were read.
          case Some(error) => throw SessionProcessingException(msg, error, Some(details))
        }
      },
      failure => {
        failure match {
          case e: AerospikeException =>
            // KEY_NOT_FOUND_ERROR means no record exists for the session id; every other Aerospike
            // result code is reported as a generic Exception.
            val processingError = if(e.getResultCode == ResultCode.KEY_NOT_FOUND_ERROR)
              ProcessingError.NotFoundInStorage
            else
              ProcessingError.Exception
            error(s"Failed to retrieve session details. Sending session to Deadletter queue. Aerospike [${e.getMessage}] sid=${msg.sessionId}")
            SessionProcessingException(msg, processingError, cause = Some(e))
          // Any other non-fatal failure becomes a generic Exception error, with the original kept
          // as the cause.
          case NonFatal(ex) => SessionProcessingException(msg, ProcessingError.Exception, cause = Some(ex))
        }
      }
    )
  }

  /**
   * Returns None when the project is known and its credit flag is not false. An unknown project or
   * a false flag logs and yields its own error.
   */
  def validateProject(sessionMessage: SessionMessage): Option[ProcessingError.ProcessingError] = {
    val projectId = sessionMessage.projectId
    creditState(projectId) match {
      case None =>
        error("Session belongs to a project that is not defined", "UndefinedProject", s"sid=${sessionMessage.sessionId};pid=$projectId")
        Some(ProcessingError.UndefinedProject)
      case Some(ProjectCreditCurrentState(_, false)) =>
        error("Session belongs to project without credits", "InsufficientCredits", s"sid=${sessionMessage.sessionId};pid=$projectId")
        Some(ProcessingError.InsufficientCredits)
      case _ => None
    }
  }

}
