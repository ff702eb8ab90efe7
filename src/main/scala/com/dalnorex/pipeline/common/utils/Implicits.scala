/*
 * Adds two extension helpers. One renders a `Long` as an unsigned decimal string, and the other
 * retries a lazily built `Future` when it fails, waiting a fixed delay on the Akka scheduler
 * between attempts.
 */
package com.dalnorex.pipeline.common.utils

object Implicits {
  import akka.actor.Scheduler
  import akka.pattern.after

  import scala.concurrent.duration.FiniteDuration
  import scala.concurrent.{ ExecutionContext, Future }

  final implicit class UnsignedLong(val l: Long) extends AnyVal {
    def unsigned = java.lang.Long.toUnsignedString(l)
  }

  implicit class Retrying[T](f: => Future[T]) {
    def retry(delay: FiniteDuration, retries: Int)(implicit ec: ExecutionContext, s: Scheduler): Future[T] = {
      retry(f, delay, retries)
    }

    // Re-evaluates f after each delay while retries remain
    private def retry[T](f: => Future[T], delay: FiniteDuration, retries: Int)(implicit ec: ExecutionContext, s: Scheduler): Future[T] = {
      // `f` is by-name, so each attempt builds a new `Future`. With `retries` = 2 it runs up to
      // three times, and after the last attempt its failure is returned unchanged.
      f recoverWith {
        case _ if retries > 0 =>
          after(delay, s)(retry(f, delay, retries - 1))
      }
    }
  }
}
