/*
 * Gives any class level-guarded SLF4J logging, so by-name messages are built only when their level
 * is enabled, with trace and warn-with-cause added beyond the actor variant. The structured error
 * overload emits a single-line JSON-style record whose implication and cause fields are added by
 * getOrEmpty only when non-empty.
 */
package com.dalnorex.pipeline.common.utils

import org.slf4j.LoggerFactory

trait LazyLogger {
  /**
   * A def, so LoggerFactory is asked for the logger of the runtime class on every call rather than
   * once per instance.
   */
  private def log = LoggerFactory.getLogger(getClass)

  protected final def trace(message: => String): Unit = if (log.isTraceEnabled) {
    log.trace(message)
  }

  protected final def debug(message: => String): Unit = if (log.isDebugEnabled) {
    log.debug(message)
  }

  protected final def info(message: => String): Unit = if (log.isInfoEnabled) {
    log.info(message)
  }

  protected final def warn(message: => String): Unit = if (log.isWarnEnabled) {
    log.warn(message)
  }

  protected final def warn(message: => String, cause: Throwable): Unit = if (log.isWarnEnabled) {
    log.warn(message, cause)
  }

  protected final def error(message: => String): Unit = if (log.isErrorEnabled) {
    log.error(message)
  }

  protected final def error(message: => String, cause: Throwable): Unit = if (log.isErrorEnabled) {
    log.error(message, cause)
  }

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

  /**
   * Returns a leading comma plus a quoted key-value pair; for example ("implication","retry")
   * gives ,"implication":"retry", while null or empty values give an empty string.
   */
  private final def getOrEmpty(jsonKey: String, jsonValue: String): String = {
    jsonValue match {
      case null => ""
      case "" => ""
      case _ => s""","${jsonKey}":"${jsonValue}""""
    }

  }

}
