/*
 * Runs the ZooKeeper-backed configuration actor against a real server and checks what it publishes
 * on the actor system's event stream. A Curator client writes settings under a root node unique to
 * the run. A listener actor copies each published Configuration map into a blocking queue, which
 * the test polls after every change. It checks the first full publication, that a changed value
 * arrives no sooner than the wait period, and that reading an empty root publishes nothing before
 * the next change is seen.
 */
package com.dalnorex.pipeline.common.configuration

import java.net.{InetSocketAddress, Socket}
import java.nio.file.Files
import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}

import akka.actor.{Actor, ActorSystem, Props}
import akka.agent.Agent
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions.Configuration
import org.apache.curator.framework.CuratorFrameworkFactory
import org.apache.curator.retry.RetryOneTime
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._
import scala.util.Try

/**
 * ZooKeeper mode (processor.load-configuration-from-csv-file = false): the actor is built as
 * ProcessorActorFactory builds it. Uses the ZooKeeper server on 127.0.0.1:2181 (started by the CI
 * script); when none answers there, it starts one in-process from the zookeeper jar.
 */
class ZookeeperConfigurationTest {
  private val connect = "127.0.0.1:2181"
  private val waitBeforeUpdate = 2.seconds

  @Test
  def publishesTheChildrenOfTheRootNodeAndAChangeAfterTheWaitPeriod(): Unit = {
    // A successful connect-and-close on port 2181 means a server already listens, so none is
    // started; otherwise an in-process server keeps data and log in one temp directory and is shut
    // down in the finally block.
    val inProcessServer = if (Try(new Socket("127.0.0.1", 2181).close()).isSuccess) None else {
      val dir = Files.createTempDirectory("zookeeper").toFile
      val factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 2181), 60)
      factory.startup(new ZooKeeperServer(dir, dir, 2000))
      Some(factory)
    }
    // The millisecond suffix gives each run its own root node, so nodes left by an earlier run are
    // never read.
    val environment = s"zktest${java.lang.System.currentTimeMillis}"
    val root = s"/$environment.processor"
    // Node data is a zero byte followed by the UTF-8 text, and the asserts expect the value
    // without that byte.
    def node(value: String) = 0.toByte +: value.getBytes("UTF-8")
    val curator = CuratorFrameworkFactory.newClient(connect, new RetryOneTime(500))
    curator.start()
    curator.create().creatingParentsIfNeeded().forPath(s"$root/Global.BucketName", node("bucket-1"))
    curator.create().forPath(s"$root/PreProcess.RabbitMQHost", node("127.0.0.1"))

    val system = ActorSystem("zookeeper-configuration-test")
    try {
      import system.dispatcher
      val conf = Configuration(Agent(Map.empty[String, String]), environment, "processor", connect)
      val published = new LinkedBlockingQueue[Map[String, String]]()
      val listener = system.actorOf(Props(new Actor {
        def receive = { case c: Configuration => published.put(c.configuration.get) }
      }))
      system.eventStream.subscribe(listener, classOf[Configuration])
      system.actorOf(Props(classOf[ZookeeperActor], conf, new ZookeeperConfigurationClient(conf), waitBeforeUpdate, system.dispatcher))

      assertEquals(Map("Global.BucketName" -> "bucket-1", "PreProcess.RabbitMQHost" -> "127.0.0.1"),
        published.poll(20, TimeUnit.SECONDS))

      val changedAt = java.lang.System.nanoTime
      curator.setData().forPath(s"$root/Global.BucketName", node("bucket-2"))
      var latest = published.poll(20, TimeUnit.SECONDS)
      // Publications of the old value may still arrive first, so polling continues until bucket-2
      // shows up or a poll times out with null.
      while (latest != null && latest("Global.BucketName") != "bucket-2") latest = published.poll(20, TimeUnit.SECONDS)
      assertNotNull("the changed value was not published", latest)
      assertTrue((java.lang.System.nanoTime - changedAt).nanos >= waitBeforeUpdate)
      // The bare name is expected to resolve to the Global.-prefixed entry in the agent the actor
      // updates.
      assertEquals("bucket-2", conf("BucketName"))

      // a read that fails (the root has no settings) publishes nothing, and the next change is read
      curator.delete().forPath(s"$root/Global.BucketName")
      curator.delete().forPath(s"$root/PreProcess.RabbitMQHost")
      // Twice the wait period gives the actor time to read the empty root before the next node
      // appears.
      Thread.sleep((waitBeforeUpdate * 2).toMillis)
      curator.create().forPath(s"$root/Global.BucketName", node("bucket-3"))
      assertEquals(Map("Global.BucketName" -> "bucket-3"), published.poll(20, TimeUnit.SECONDS))
    } finally {
      system.terminate()
      curator.delete().deletingChildrenIfNeeded().forPath(root)
      curator.close()
      inProcessServer.foreach(_.shutdown())
    }
  }
}
