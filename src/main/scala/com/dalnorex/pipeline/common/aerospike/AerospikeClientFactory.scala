/*
 * Builds Aerospike async clients and per-operation policies from either a Configuration or
 * explicit values. The Configuration overloads of AerospikeClientFactory.apply read the node list,
 * timeout and max-commands keys and delegate to the full apply. That apply fills an
 * AsyncClientPolicy, attaches a daemon thread pool, sends client logging to SLF4J through
 * AerospikeLogCallback, parses the node string and opens the client. The write, query and scan
 * factories copy the configured timeout into fresh policies. AerospikeError lets callers match
 * exceptions on result code and message.
 */
package com.dalnorex.pipeline.common.aerospike

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{SynchronousQueue, ThreadFactory, ThreadPoolExecutor, TimeUnit}

import com.aerospike.client
import com.aerospike.client.async.{AsyncClient, AsyncClientPolicy}
import com.aerospike.client.policy._
import com.aerospike.client.{AerospikeException, Log, ResultCode}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import org.slf4j.{Logger, LoggerFactory}

object AerospikeClientFactory {
  final val AeroSpikeNodes = "AeroSpikeNodes"
  final val AeroSpikeTimeout = "AeroSpikeTimeout"
  final val AeroSpikeMaxRetries = "AeroSpikeMaxRetries"
  final val AeroSpikeAsyncMaxCommands = "AeroSpikeAsyncMaxCommands"
  final val AeroSpikeSleepBetweenRetriesMsec = "AeroSpikeSleepBetweenRetriesMsec"

  /**
   * A value of 0 means unset: only then is the by-name default evaluated and returned, so 0
   * getIfZero 8 gives 8 and 4 getIfZero 8 gives 4.
   */
  implicit class ConfigInt(val value: Int) extends AnyVal {
    def getIfZero(default: => Int) = value match {
      case 0 => default
      case _ => value
    }
  }
  def apply(config: Configuration): AsyncClient = apply(
    config(AeroSpikeNodes),
    config(AeroSpikeTimeout).toInt,
    config(AeroSpikeAsyncMaxCommands).toInt
  )
  def apply(config: Configuration, aeroSpikeAsyncSelectorThreads: Int, aeroSpikeMinThreadPoolSize: Int, aeroSpikeMaxThreadPoolSize: Int): AsyncClient = apply(
    config(AeroSpikeNodes),
    config(AeroSpikeTimeout).toInt,
    config(AeroSpikeAsyncMaxCommands).toInt,
    aeroSpikeAsyncSelectorThreads,
    aeroSpikeMinThreadPoolSize,
    aeroSpikeMaxThreadPoolSize
  )
  def apply(aeroSpikeNodes: String, aeroSpikeTimeout: Int = 1000, aeroSpikeAsyncMaxCommands: Int = 200, aeroSpikeAsyncSelectorThreads: Int = 0, aeroSpikeMinThreadPoolSize: Int = 0, aeroSpikeMaxThreadPoolSize: Int = 0, failIfNotConnected: Boolean = true) = {
    val asyncPolicy = new AsyncClientPolicy
    asyncPolicy.timeout = aeroSpikeTimeout
    // Read and write defaults share the client timeout, so commands issued without their own
    // policy get the same limit.
    asyncPolicy.readPolicyDefault.timeout = asyncPolicy.timeout
    asyncPolicy.writePolicyDefault.timeout = asyncPolicy.timeout
    asyncPolicy.asyncMaxCommands = aeroSpikeAsyncMaxCommands
    asyncPolicy.failIfNotConnected = failIfNotConnected
    asyncPolicy.readPolicyDefault.maxRetries = 0
    asyncPolicy.writePolicyDefault.maxRetries = 0
    val numberOfProcessors = Runtime.getRuntime.availableProcessors
    // With 8 processors and all sizes 0, this gives 8 selector threads, a maximum pool of
    // Int.MaxValue and a minimum of 8. With a maximum of 4 and a minimum of 0, the minimum becomes
    // min(8, 4) = 4, which keeps the core size from exceeding the maximum.
    asyncPolicy.asyncSelectorThreads = aeroSpikeAsyncSelectorThreads getIfZero numberOfProcessors
    val maxThreadPoolSize = aeroSpikeMaxThreadPoolSize getIfZero Int.MaxValue
    val minThreadPoolSize = aeroSpikeMinThreadPoolSize getIfZero math.min(numberOfProcessors, maxThreadPoolSize)
    // A SynchronousQueue stores no tasks, so each submission runs on an idle thread or a new one
    // up to the maximum. Threads above the core size end after 60 idle seconds, and daemon threads
    // do not keep the JVM alive.
    val threadPool = new ThreadPoolExecutor(minThreadPoolSize, maxThreadPoolSize, 60L, TimeUnit.SECONDS, new SynchronousQueue[Runnable], new ThreadFactory {
      private val threadInitNumber = new AtomicInteger(0)
      override def newThread(runnable:Runnable): Thread = {
        val threadName = s"aerospike-${threadInitNumber.incrementAndGet()}"
        val thread = new Thread(runnable, threadName)
        thread.setDaemon(true)
        thread
      }
    })
    // Core threads are created now rather than on the first command.
    threadPool.prestartAllCoreThreads()
    asyncPolicy.asyncTaskThreadPool = threadPool
    // Log.setCallback is static, so each call replaces the process-wide callback.
    Log.setCallback(new AerospikeLogCallback(logger))

    // nodes are given as "host:port;host:port"
    val host = """([^:]+):(\d+);?""".r
    val hosts = for {
      host(ip, port) <- host findAllIn aeroSpikeNodes
    } yield new client.Host(ip, port.toInt)
    logger.info(s"Initializing Aerospike connection with hosts={}",aeroSpikeNodes)
    try new AsyncClient(asyncPolicy, hosts.toSeq: _*)
    catch {
      // Shutting the pool down stops its prestarted threads before the failure propagates to the
      // caller.
      case e: Exception =>
        threadPool.shutdown()
        throw e
    }
  }
  private def logger = LoggerFactory.getLogger(classOf[AerospikeLogCallback])
}
class AerospikeLogCallback(val logger: Logger) extends Log.Callback {
  import com.aerospike.client.Log.Level
  // The client's level is fixed at construction to the most verbose level the SLF4J logger has
  // enabled. For example, info enabled with debug off gives INFO, and nothing enabled gives ERROR.
  Log.setLevel(logger match {
    case _ if logger.isDebugEnabled =>
      Level.DEBUG
    case _ if logger.isInfoEnabled =>
      Level.INFO
    case _ if logger.isWarnEnabled =>
      Level.WARN
    case _ =>
      Level.ERROR
  })
  override def log(level: Level, message: String) = {
    level match {
      case Level.DEBUG =>
        logger.debug(message)
      case Level.ERROR =>
        logger.error(message)
      case Level.INFO =>
        logger.info(message)
      case Level.WARN =>
        logger.warn(message)
    }
  }
}
object WritePolicyFactory {
  /**
   * Expiration is in seconds, the timeout in milliseconds, and retries are disabled.
   */
  def apply(recordExistsAction:RecordExistsAction,expirationSeconds:Int,timeoutMsec:Int) = {
    val policy = new WritePolicy
    policy.recordExistsAction = recordExistsAction
    policy.timeout = timeoutMsec
    policy.expiration = expirationSeconds
    policy.maxRetries = 0
    policy
  }
  def apply(recordExistsAction:RecordExistsAction,expirationSeconds:Int,config:Configuration):WritePolicy = apply(recordExistsAction,expirationSeconds,config(AerospikeClientFactory.AeroSpikeTimeout).toInt)
}
object QueryPolicyFactory {
  def apply(aeroSpikeTimeout:Int, priority:Priority = Priority.DEFAULT) = {
    val policy = new QueryPolicy
    policy.priority = priority
    policy.timeout = aeroSpikeTimeout
    policy.maxRetries = 0
    policy
  }
  def apply(config:Configuration):QueryPolicy = apply(config,Priority.DEFAULT)
  /**
   * This overload sets only priority and timeout, so maxRetries keeps the QueryPolicy default.
   */
  def apply(config:Configuration,priority:Priority) = {
    val policy = new QueryPolicy
    policy.priority = priority
    policy.timeout = config(AerospikeClientFactory.AeroSpikeTimeout).toInt
    policy
  }
}
object ScanPolicyFactory {
  def apply(concurrentNodes:Boolean = true, priority:Priority = Priority.DEFAULT, includeBinData:Boolean = true, aeroSpikeTimeout:Int = 1000) = {
    val policy = new ScanPolicy
    policy.concurrentNodes = concurrentNodes
    policy.priority = priority
    policy.includeBinData = includeBinData
    policy.timeout = aeroSpikeTimeout
    policy.maxRetries = 0
    policy
  }
  /**
   * Only the timeout comes from config; concurrentNodes, priority and includeBinData take the
   * defaults true, DEFAULT and true.
   */
  def apply(config:Configuration):ScanPolicy = apply(aeroSpikeTimeout = config(AerospikeClientFactory.AeroSpikeTimeout).toInt)
  def apply(concurrentNodes:Boolean,priority:Priority,includeBinData:Boolean,config:Configuration) = {
    val policy = new ScanPolicy
    policy.concurrentNodes = concurrentNodes
    policy.priority = priority
    policy.includeBinData = includeBinData
    policy.timeout = config(AerospikeClientFactory.AeroSpikeTimeout).toInt
    policy.maxRetries = 0
    policy
  }
}
object AerospikeError {
  /**
   * The result is always Some, so the pattern AerospikeError(code, msg) matches every
   * AerospikeException.
   */
  def unapply(arg: AerospikeException):Some[(Int,String)] = Some((arg.getResultCode, arg.getMessage))
  implicit class AerospikeExceptionExt(val ex: AerospikeException) extends AnyVal {
    /**
     * Produces the numeric result code, a colon and the text ResultCode supplies for that code.
     */
    def resultWithCode = s"${ex.getResultCode}: ${ResultCode.getResultString(ex.getResultCode)}"
  }
}
