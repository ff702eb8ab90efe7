/*
 * Caches metadata values keyed by runtime class and computes missing ones on demand. Registered
 * calculators read their inputs back through apply and store their results with put.
 * Instrumentation times each calculate call with a registry timer.
 */
package com.dalnorex.pipeline.processor.logic.calculation

import java.util.concurrent.ConcurrentHashMap

import com.dalnorex.pipeline.common.metrics.AbstractMetricRegistry
import com.dalnorex.pipeline.common.utils.Using

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

class MetadataContainer {
  val dataByType: collection.concurrent.Map[Class[_], Any] = new ConcurrentHashMap[Class[_], Any]().asScala
  val calculatorsByType = new ConcurrentHashMap[Class[_], Calculator]().asScala

  def get[T]()(implicit ct: ClassTag[T]): Option[T] = {
    dataByType.get(ct.runtimeClass).map(_.asInstanceOf[T])
  }

  def apply[T]()(implicit ct: ClassTag[T]): T = {
    val key = ct.runtimeClass
    dataByType.getOrElseUpdate(key, {
      calculatorsByType.getOrElse (key, throw new Exception (s"No Calculator is registered for type ${key.getSimpleName}. This is a bug.") )
      .calculate (this)
      // The calculator must put a value under its own calculatedType, or this lookup throws.
      dataByType (key)
    })
      .asInstanceOf[T]
  }

  def put[T](metadata: T)(implicit ct: ClassTag[T]) = {
    dataByType.put(ct.runtimeClass,metadata)
  }

  def registerCalculator(calculator: Calculator) = {
    calculatorsByType.put(calculator.calculatedType, calculator)
  }
}

trait Calculator {
    def calculate(metadataContainer: MetadataContainer) : Unit
    val calculatedType:Class[_]
}

trait Instrumentation extends  Calculator {
  val metricRegistry: AbstractMetricRegistry

  /**
   * For a class built as new ContentSourceCalculator with Instrumentation, the superclass is
   * ContentSourceCalculator, so the timer takes that name.
   */
  private val timerName: String = this.getClass.getSuperclass.getSimpleName

  /**
   * Abstract override requires mixing this trait over a class with a concrete calculate.
   */
  abstract override def calculate(metadataContainer: MetadataContainer): Unit = Using.using(metricRegistry.timer(timerName)) {
    timer =>
      super.calculate(metadataContainer)
  }
}
