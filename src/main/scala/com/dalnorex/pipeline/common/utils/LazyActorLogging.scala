/*
 * Wraps an Akka LoggingAdapter, supplied by the mixing type through log, with level-checked
 * helpers whose by-name messages are only evaluated when that level is enabled. The three-part
 * error overload builds a single-line JSON-style record instead, and getOrEmpty appends the
 * optional implication and cause fields only when they have content.
 */
package com.dalnorex.pipeline.common.utils

import akka.event.LoggingAdapter

trait LazyActorLogging extends {
  protected def log: LoggingAdapter

  protected final def debug(message: => String): Unit = if (log.isDebugEnabled) {
    log.debug(message)
  }

  protected final def info(message: => String): Unit = if (log.isInfoEnabled) {
    log.info(message)
  }

  protected final def warn(message: => String): Unit = if (log.isWarningEnabled) {
    log.warning(message)
  }

  protected final def error(message: => String): Unit = if (log.isErrorEnabled) {
    log.error(message)
  }

  protected final def error(message: => String, cause: Throwable): Unit = if (log.isErrorEnabled) {
    log.error(cause, message)
  }

  /**
   * With cause left null, only implication can be appended; for example errorCode "E1" with
   * implication "" gives {"errorMsg":...,"errorCode":"E1","correlationId":...} and no extra field.
   */
  protected final def error(errorMessage: String,
                      errorCode: String,
                      correlationId: String,
                      cause: Throwable = null,
                      implication: String = ""): Unit = if (log.isErrorEnabled) {
    if (cause == null) {
      log.error(s"""{"errorMsg":"$errorMessage","errorCode":"$errorCode","correlationId":"$correlationId"${getOrEmpty("implication", implication)}}""")
    }
    else {
      log.error(s"""{"errorMsg":"$errorMessage","errorCode":"$errorCode","correlationId":"$correlationId"${getOrEmpty("implication", implication)}${getOrEmpty("cause:", cause.toString)}}""")
    }
  }

  private final def getOrEmpty(jsonKey: String, jsonValue: String): String = {
    jsonValue match {
      case null => ""
      case "" => ""
      case _ => s""","${jsonKey}":"${jsonValue}""""
    }

  }

}
