// Test stand-in (not shipped): replaces the DeviceAtlas cloud service (http://regionN.deviceatlascloud.com),
// a licence-checked service. It listens on 127.0.0.1 as a plain HTTP proxy and answers every request
// with "403 Forbidden" and the body "Forbidden: Invalid licence key", which the cloud client 2.0.0
// turns into a ClientException carrying that text (and, seeing "forbidden", stops trying other regions).
// No key is made or accepted. The JVM reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run alone: main(port) (0 = a free port) prints "READY 127.0.0.1:<port>"; in-process:
// DeviceAtlasCloudStandIn.start(port) returns the server (its port, requests, stop()).
package stubs.deviceatlas

import java.io.{BufferedReader, InputStreamReader}
import java.net.{InetAddress, InetSocketAddress, ServerSocket, Socket}
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_8}
import java.util.concurrent.atomic.AtomicInteger

import scala.util.control.NonFatal

object DeviceAtlasCloudStandIn {
  final val RefusalBody = "Forbidden: Invalid licence key"

  def main(args: Array[String]): Unit = {
    val server = start(if (args.nonEmpty) args(0).toInt else 0)
    println(s"READY 127.0.0.1:${server.port}")
    Thread.currentThread.join()
  }

  def start(port: Int = 0): DeviceAtlasCloudStandIn = new DeviceAtlasCloudStandIn(port)
}

class DeviceAtlasCloudStandIn(requestedPort: Int) {
  import DeviceAtlasCloudStandIn.RefusalBody

  private val serverSocket = new ServerSocket()
  serverSocket.setReuseAddress(true)
  serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 64)

  /** The bound port. */
  val port: Int = serverSocket.getLocalPort
  /** How many requests were refused. */
  val requests = new AtomicInteger()

  private val acceptor = new Thread(new Runnable {
    def run(): Unit = while (!serverSocket.isClosed) {
      try {
        val socket = serverSocket.accept()
        val handler = new Thread(new Runnable { def run(): Unit = serve(socket) }, "deviceatlas-standin-conn")
        handler.setDaemon(true)
        handler.start()
      } catch { case NonFatal(_) => }
    }
  }, "deviceatlas-standin")
  acceptor.setDaemon(true)
  acceptor.start()

  /** Reads one request (line and headers; the client sends GET without a body) and refuses it. */
  private def serve(socket: Socket): Unit =
    try {
      socket.setSoTimeout(10000)
      val in = new BufferedReader(new InputStreamReader(socket.getInputStream, ISO_8859_1))
      var line = in.readLine()
      while (line != null && line.nonEmpty) line = in.readLine()
      requests.incrementAndGet()
      val body = RefusalBody.getBytes(UTF_8)
      val head = "HTTP/1.1 403 Forbidden\r\nContent-Type: text/plain; charset=utf-8\r\n" +
        s"Content-Length: ${body.length}\r\nConnection: close\r\n\r\n"
      val out = socket.getOutputStream
      out.write(head.getBytes(ISO_8859_1))
      out.write(body)
      out.flush()
    } catch { case NonFatal(_) => }
    finally socket.close()

  def stop(): Unit = serverSocket.close()
}
