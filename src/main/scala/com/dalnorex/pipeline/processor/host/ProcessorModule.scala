/*
 * Guice module that wires the processor's dependencies. configure binds some fixed instances and
 * maps repository, client and cache interfaces to singleton implementations. The @Provides methods
 * build the objects that need arguments: the geo IP provider, an S3-backed storage provider, an
 * Aerospike async client sized from application config, and a layered device resolver. The bound
 * Configuration instance is injected into each of these providers.
 */
package com.dalnorex.pipeline.processor.host

import akka.actor.ActorSystem
import com.aerospike.client.async.IAsyncClient
import com.dalnorex.pipeline.common.aerospike.{ AerospikeClientAdapter, AerospikeClientFactory, AerospikeOperations }
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.{ Configuration, createEmptyConfig }
import com.dalnorex.pipeline.common.configuration.{ ConfigurationClient, ZookeeperConfigurationClient }
import com.dalnorex.pipeline.common.dal.credit.CreditDefinitions._
import com.dalnorex.pipeline.common.dal.credit.{ CreditRepository, SqlCreditRepository }
import com.dalnorex.pipeline.common.dal.projectsettings.ProjectSettingsDefinitions._
import com.dalnorex.pipeline.common.dal.projectsettings.{ ProjectSettingsRepository, SqlProjectSettingsRepository }
import com.dalnorex.pipeline.common.dal.storage._
import com.dalnorex.pipeline.common.dal.usertracking.{ AerospikeUserTrackingRepository, UserTrackingRepository }
import com.dalnorex.pipeline.common.dal.{ AerospikeSessionsRepository, SessionsRepository }
import com.dalnorex.pipeline.common.metrics.{ AbstractMetricRegistry, CodaHaleMetricRegistry }
import com.dalnorex.pipeline.common.utils.Using
import com.dalnorex.pipeline.processor.ddr._
import com.dalnorex.pipeline.processor.geoip.{ GeoIpProvider, MaxMindGeoIpProvider }
import com.google.inject.{ AbstractModule, Provides, Singleton }
import com.typesafe.config.ConfigFactory
import net.codingwell.scalaguice.ScalaModule

import scala.concurrent.ExecutionContext.Implicits.global

class ProcessorModule extends AbstractModule with ScalaModule {
  override def configure(): Unit = {
    // The ActorSystem is created when configure runs and is the one injected into
    // createDeviceResolver to look up its dispatcher.
    bind[ActorSystem].toInstance(ActorSystem("processor"))
    // toInstance hands this same object to every injection point, including each provider method
    // below.
    bind[Configuration].toInstance(createEmptyConfig("processor"))
    bind[ProjectCreditsState].toInstance(emptyProjectCreditsState)
    // in[Singleton] gives one implementation per injector rather than a new one per injection.
    bind[CreditRepository].to[SqlCreditRepository].in[Singleton]()
    bind[ProjectSettingsAgent].toInstance(emptyProjectSettingsAgent)
    bind[ProjectSettingsRepository].to[SqlProjectSettingsRepository].in[Singleton]()
    bind[AbstractMetricRegistry].toInstance(new CodaHaleMetricRegistry("com.dalnorex.pipeline.processor"))
    bind[UserTrackingRepository].to[AerospikeUserTrackingRepository].in[Singleton]()
    bind[SessionsRepository].to[AerospikeSessionsRepository].in[Singleton]()
    bind[ConfigurationClient].to[ZookeeperConfigurationClient].in[Singleton]()
    bind[AerospikeOperations].to[AerospikeClientAdapter].in[Singleton]()
    // This binding supplies the PersistentDeviceCache that createDeviceResolver layers under the
    // device lookup.
    bind[PersistentDeviceCache].to[AerospikeDeviceCache].in[Singleton]()
  }

  @Provides @Singleton
  def createGeoProvider(configuration: Configuration): GeoIpProvider = {
    MaxMindGeoIpProvider(configuration)
  }

  @Provides @Singleton
  def createStorageProvider(configuration: Configuration, metricRegistry: AbstractMetricRegistry): StorageProvider[Array[Byte]] = {
    // The anonymous provider delegates every call to one AmazonS3StorageProvider built when this
    // provider is first created.
    new StorageProvider[Array[Byte]] {
      private val s3 = AmazonS3StorageProvider(configuration)

      // Only uploads are timed: the storageUpload timer is the resource Using.using wraps around
      // the archive call, while restore and delete go straight through.
      override def archive(archivePackage: ArchivePackage[Array[Byte]]): Unit = Using.using(metricRegistry.timer("storageUpload")) { _ =>
        s3.archive(archivePackage)
      }

      override def restore(container: String, key: String): ArchivePackage[Array[Byte]] = s3.restore(container, key)

      override def delete(containerName: String, key: String): Unit = s3.delete(containerName, key)

      override def close(): Unit = s3.close()
    }
  }

  @Provides @Singleton
  def createAerospikeAsyncClient(configuration: Configuration): IAsyncClient = {
    // Thread counts come from the application config loaded here, not from the injected
    // Configuration; getInt throws if a key is missing or not a number.
    val appConf = ConfigFactory.load()
    AerospikeClientFactory(configuration,
      appConf.getInt("processor.aerospike.asyncSelectorThreads"),
      appConf.getInt("processor.aerospike.minThreadPoolSize"),
      appConf.getInt("processor.aerospike.maxThreadPoolSize"))
  }

  @Provides @Singleton
  def createDeviceResolver(system: ActorSystem, configuration: Configuration, persistentDeviceCache: PersistentDeviceCache): DeviceResolver = {
    // only the DeviceAtlas lookups run on the blocking-io dispatcher; the rest use the global context
    val longBlockingIoContext = system.dispatchers.lookup("processor.contexts.long-blocking-io")
    // DeviceAtlasResolver takes the long-blocking-io dispatcher in its second parameter list.
    val ddrService = new DeviceAtlasResolver(configuration)(longBlockingIoContext)
    val cachedResolver = new CachedResolver(persistentDeviceCache, ddrService)
    // The returned DeviceResolver is the parser, which wraps the cached resolver, which in turn
    // combines the persistent cache with DeviceAtlas.
    new UserAgentParser(cachedResolver)
  }
}
