/*
 * Queues submitted runnables and hands itself to ec as the worker, taking a slot from openTasks
 * before each hand-off so at most maxConcurrency runs are outstanding. A task that throws gives
 * its slot back in run, while a slot for a task that finishes normally is released only when a
 * future passed to apply completes.
 */
package com.dalnorex.pipeline.common.utils

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

import scala.concurrent.{ExecutionContext, Future}
import scala.util.control.NonFatal

// Limits how many tasks run concurrently on the underlying execution context
class ThrottledExecutionContext(
                                 val maxConcurrency: Int
                               )(val ec: ExecutionContext) extends ExecutionContext with Runnable {
  private[this] val openTasks = new AtomicInteger(0)
  private[this] val waitingTasks = new ConcurrentLinkedQueue[Runnable]()

  private[this] def allocate(): Boolean = {
    @annotation.tailrec
    def allocate0(): Boolean = {
      val n = openTasks.get()
      // Compare-and-set loop: with maxConcurrency 2, n=1 becomes 2 and succeeds, n=2 is refused,
      // and a lost race rereads the count and retries.
      if (n < maxConcurrency) if (openTasks.compareAndSet(n, n + 1)) true else allocate0()
      else false
    }

    allocate0()
  }

  private[this] def release(): Unit = openTasks.decrementAndGet()

  override def run(): Unit = {
    try {
      val runnable = waitingTasks.poll()
      if (runnable != null) try {
        runnable.run()
      }
      catch {
        case NonFatal(t) => {
          ec.reportFailure(t)
          release()
        }
      }
    }
    finally {
      // Runs whether or not a task was found or failed, so queued work keeps being handed to ec
      // while slots are free.
      tryToExecute()
    }
  }

  private[this] def tryToExecute() = if (!waitingTasks.isEmpty && allocate()) {
    // If ec rejects the hand-off, the slot just taken is returned before the error is rethrown.
    try ec.execute(this)
    catch {
      case t: Throwable =>
        release()
        throw t
    }
  }

  override def execute(runnable: Runnable): Unit = {
    waitingTasks.add(runnable)
    tryToExecute()
  }

  override final def reportFailure(t: Throwable) = ec.reportFailure(t)

  def apply[T](f: Future[T]): Future[T] = {
    f.andThen { case _ =>
      release()
      tryToExecute()
    }(ec)
  }

}
