/*
 * Supplies session details for a message, choosing on each call between the parent provider and a
 * shadow path by a configuration flag. The shadow path reads the session from the repository, logs
 * it and validates it, passing already-processed sessions through as successes. Repository
 * failures become SessionProcessingException, with an Aerospike missing key mapped to
 * NotFoundInStorage.
 */
package com.dalnorex.pipeline.processor.logic.flow.shadowprocessing

import com.aerospike.client.{AerospikeException, ResultCode}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import com.dalnorex.pipeline.common.dal.SessionsRepository
import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.SessionDetails
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions.ProjectCreditsState
import com.dalnorex.pipeline.processor.logic.dataobjects.ProcessorTypes.{ProcessingError, SessionMessage}
import com.dalnorex.pipeline.processor.logic.flow.{SessionProcessingException, SessionValidation, SessionsProvider}
import com.google.inject.Inject

import scala.concurrent.Future
import scala.util.control.NonFatal
import scala.concurrent.duration._
import scala.concurrent.ExecutionContext.Implicits.global

class SessionsProviderWithShadowProcessing @Inject()(configuration: Configuration,
                                                    sessionsRepo: SessionsRepository,
                                                    creditState: ProjectCreditsState)
  extends SessionsProvider(configuration, sessionsRepo, creditState) {

  /**
    Uses shadow processing when it is enabled in the configuration, otherwise the default provider.
    */
  override def getSessionDetails(msg:SessionMessage): Future[SessionDetails] =
    // The flag is read and parsed on every call; a value other than true or false, in any case,
    // makes toBoolean throw.
    if (configuration("Processor", "EnableShadowProcessing").toBoolean)
      getSessionDetailsWithShadowProcessing(msg)
    else
      super.getSessionDetails(msg)

  /**
    * Get session details from the repository and validate them.
    * If the session was already processed, it is returned successfully; the calling flow decides to ignore it.
    */
  def getSessionDetailsWithShadowProcessing(msg:SessionMessage): Future[SessionDetails] =
    sessionsRepo.getSessionDetails(msg.sessionId)
      .map { sessionDetails =>
        debug("Successfully read session details: " + sessionDetails)
        sessionDetails
      }
      .transform({
        // Runs only when the read succeeded; an exception thrown here fails the returned Future
        // and never reaches the failure handler below.
        sessionDetails => {
          // A setting of "30" gives a 30 minute limit for validation.
          val maxSessionDuration = configuration("Processor", "SessionRequeueIntervalInMinutes").toInt.minutes
          SessionValidation.validateSession(msg, sessionDetails, maxSessionDuration) match {
            case None                           => sessionDetails //All good
            // AlreadyProcessed is kept as a success so the caller decides to skip the session;
            // every other validation error fails the Future.
            case Some(ProcessingError.AlreadyProcessed) => sessionDetails //Already processed session
            case Some(error)                    => throw SessionProcessingException(msg, error, Some(sessionDetails))
          }
        }
      }, {
        // The value this handler returns becomes the Future's failure; Aerospike errors other than
        // a missing key map to ProcessingError.Exception.
        case ae: AerospikeException => {
          val processingError = ae.getResultCode match {
            case ResultCode.KEY_NOT_FOUND_ERROR => ProcessingError.NotFoundInStorage
            case _                              => ProcessingError.Exception
          }

          error(s"Failed to retrieve session details. Sending session to Deadletter queue. Aerospike [${ae.getMessage}] sid=${msg.sessionId}")
          SessionProcessingException(msg, processingError, cause = Some(ae))
        }
        // Other non-fatal failures are wrapped with ProcessingError.Exception and, unlike the
        // Aerospike case, are not logged here.
        case NonFatal(ex) => SessionProcessingException(msg, ProcessingError.Exception, cause = Some(ex))
      })

}
