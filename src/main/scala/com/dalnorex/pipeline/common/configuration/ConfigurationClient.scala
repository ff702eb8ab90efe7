/*
 * Reads a key-value configuration from a ZooKeeper subtree through Curator and keeps it current.
 * start connects, builds a TreeCache rooted at the environment-and-role node and calls the
 * callback on every cache event. getConfiguration reads from that cache, so it must come after
 * start. close releases the cache before the client.
 */
package com.dalnorex.pipeline.common.configuration

import com.google.inject.Inject
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions._
import org.apache.curator.framework.{CuratorFramework, CuratorFrameworkFactory}
import org.apache.curator.framework.recipes.cache.{TreeCacheEvent, TreeCacheListener, TreeCache}
import org.apache.curator.retry.ExponentialBackoffRetry
import com.dalnorex.pipeline.common.configuration.ZookeeperActor.{EmptyConfigurationException, ZookeeperConnectionException}

import scala.collection.JavaConverters._

trait ConfigurationClient {
  def start(onConfigurationUpdated: () => Unit)

  def getConfiguration: Map[String, String]

  def close()
}

class ZookeeperConfigurationClient @Inject()(val conf: Configuration) extends ConfigurationClient {
  var cache: TreeCache = null;
  var zkClient: CuratorFramework = null
  /**
   * With environment "prod" and role "ingest" the root node is "/prod.ingest".
   */
  val zkConfigurationRootNode = "/" + conf.environment + "." + conf.role

  def start(onConfigurationUpdated: () => Unit) = {
    // Retries use a 1000 ms base sleep, at most 3 times.
    val zkRetryPolicy = new ExponentialBackoffRetry(1000, 3)
    zkClient = CuratorFrameworkFactory.newClient(conf.configHost, zkRetryPolicy)

    zkClient.start()

    // Fails with ZookeeperConnectionException instead of building a cache over an unreachable
    // server.
    if (!zkClient.getZookeeperClient.blockUntilConnectedOrTimedOut())
      throw ZookeeperConnectionException

    cache = new TreeCache(zkClient, zkConfigurationRootNode);
    cache.getListenable.addListener(new TreeCacheListener {
      // Fires for every event kind without passing it on, so callers must re-read the whole map.
      def childEvent(client: CuratorFramework, event: TreeCacheEvent) = {
        onConfigurationUpdated()
      }
    })

    cache.start()
  }

  def getConfiguration: Map[String, String] = {
    // Keys are the direct child node names of the root; an empty child set throws
    // EmptyConfigurationException.
    if (cache.getCurrentChildren(zkConfigurationRootNode).size() == 0)
      throw EmptyConfigurationException

    // node values carry a leading byte that is skipped
    cache.getCurrentChildren(zkConfigurationRootNode).entrySet().asScala.view.map(entry =>
      entry.getKey -> new String(entry.getValue.getData.drop(1))).toMap
  }

  def close() = {
    // The null checks let close run even when start never ran or stopped part way.
    if (cache != null) cache.close()
    if (zkClient != null) zkClient.close()
  }
}
