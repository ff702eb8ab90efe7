/*
 * Keeps device data in Aerospike under a device key, stored as protobuf bytes made by protostuff
 * in one bin, with the user agent optionally in a second bin. get builds the key from the
 * configured namespace and a fixed set, and turns both a null record and a key-not-found error
 * into None; any other failure is logged and passed on. set picks a write policy first: with
 * expiry it updates the record and sets a time-to-live of the configured number of days, and
 * without expiry it replaces the record and never expires it. Both directions share one lazily
 * built schema.
 */
package com.dalnorex.pipeline.processor.ddr

import com.aerospike.client.policy.RecordExistsAction
import com.aerospike.client.{AerospikeException, Key, ResultCode}
import com.dalnorex.pipeline.common.aerospike.{WritePolicyFactory, QueryPolicyFactory, AerospikeOperations}
import com.dalnorex.pipeline.common.configuration.ConfigurationDefinitions
import com.dalnorex.pipeline.common.utils.LazyLogger
import com.google.inject.Inject
import io.protostuff._
import io.protostuff.runtime.RuntimeSchema

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.concurrent.duration._

trait PersistentDeviceCache {
  def get(deviceKey: String): Future[Option[DeviceData]]
  def set(deviceKey: String, deviceData: DeviceData, userAgent: String = "", withExpiry: Boolean = false): Future[Unit]
}

class AerospikeDeviceCache @Inject()(client: AerospikeOperations, configuration: ConfigurationDefinitions.Configuration) extends PersistentDeviceCache with LazyLogger {
  import AerospikeDeviceCache._
  override def get(deviceKey: String): Future[Option[DeviceData]] = {
    val key = new Key(configuration(AeroSpikeDDRNamespace), DeviceDataSetName, deviceKey)
    // The read asks only for the data bin, so the user agent bin is never loaded here.
    val getRecord = client.get(QueryPolicyFactory(configuration), key, DataBinName).map {record ⇒
      record match {
        case null ⇒ None
        case _ ⇒
          val deviceData = deserialize(record.getValue(DataBinName).asInstanceOf[Array[Byte]])
          debug(s"Resolved device ${deviceData.deviceType} ${deviceData.os} model=${deviceData.modelName}")
          Some(deviceData)
      }
    }

    getRecord.recoverWith{
      // result code 2: the key is not in the cache
      case e: AerospikeException if e.getResultCode == ResultCode.KEY_NOT_FOUND_ERROR ⇒
        debug(s"Key doesn't exist in Aerospike cache key=$deviceKey")
        Future.successful(None)
      // Errors other than a missing key keep the Future failed, so a caller can tell a miss (None)
      // from an outage.
      case e: Throwable ⇒
        error(s"Failed to resolve device via Aerospike. key=$deviceKey", e)
        Future.failed(e)
    }
  }

  override def set(deviceKey: String, deviceData: DeviceData, userAgent: String = "", withExpiry: Boolean = false): Future[Unit] = {
    val key = new Key(configuration(AeroSpikeDDRNamespace), DeviceDataSetName, deviceKey)
    val policy = getWritePolicy(withExpiry)
    // An empty user agent leaves out the ua bin. Under REPLACE this drops any earlier ua value,
    // while under UPDATE an earlier ua value stays.
    val bins = userAgent.isEmpty match{
      case true ⇒ Map(DataBinName → serialize(deviceData))
      case false ⇒ Map(DataBinName → serialize(deviceData), UserAgentBinName → userAgent)
    }
    client.put(policy, key, bins)
  }

  private def getWritePolicy(withExpiry: Boolean) = {
    val policy = withExpiry match {
      case true ⇒
        // A non-numeric setting makes toInt throw. For example, 30 days gives 2,592,000 seconds as
        // the time-to-live.
        val unknownDevicesExpiryDays = configuration(AeroSpikeDDRUnknownDevicesExpiryDays).toInt
        WritePolicyFactory(RecordExistsAction.UPDATE, unknownDevicesExpiryDays.days.toSeconds.toInt, configuration)
      case false ⇒ WritePolicyFactory(RecordExistsAction.REPLACE, NeverExpires, configuration)
    }
    // sendKey stores the device key itself on the record, not only its digest.
    policy.sendKey = true
    policy
  }

}

object AerospikeDeviceCache {
  final val AeroSpikeDDRNamespace = "AeroSpikeDDRNamespace"
  final val AeroSpikeDDRUnknownDevicesExpiryDays = "AeroSpikeDDRUnknownDevicesExpiryDays"
  final val DeviceDataSetName = "DeviceData"
  final val DataBinName = "data"
  final val UserAgentBinName = "ua"
  /**
   * Aerospike reads a TTL of -1 as never expire.
   */
  final val NeverExpires = -1

  lazy val deviceDataSchema: Schema[DeviceData] = {
    // An Enumeration value refers back to its Enumeration, a cycle protostuff recurses on without
    // end: the category is written as its id, through a strategy of this schema's own.
    val strategy = new io.protostuff.runtime.DefaultIdStrategy
    strategy.registerDelegate(new io.protostuff.runtime.Delegate[DeviceCategory.Value] {
      override def getFieldType = WireFormat.FieldType.SINT32
      override def readFrom(input: Input) = DeviceCategory(input.readSInt32())
      override def writeTo(output: Output, number: Int, value: DeviceCategory.Value, repeated: Boolean) = output.writeSInt32(number, value.id, repeated)
      override def transfer(pipe: Pipe, input: Input, output: Output, number: Int, repeated: Boolean) = output.writeSInt32(number, input.readSInt32(), repeated)
      override def typeClass = classOf[Enumeration#Value]
    })
    RuntimeSchema.getSchema(classOf[DeviceData], strategy)
  }

  def serialize(recMsgData: DeviceData): Array[Byte] = {
    // A new buffer is made on each call, and clear in finally resets it even when serialization
    // throws.
    val buffer = LinkedBuffer.allocate()
    try {
      ProtobufIOUtil.toByteArray(recMsgData, deviceDataSchema, buffer)
    }
    finally {
      buffer.clear()
    }
  }

  def deserialize(dataBytes: Array[Byte]): DeviceData = {
    // Fields missing from the bytes keep the defaults from newMessage.
    val messageData = deviceDataSchema.newMessage()
    ProtobufIOUtil.mergeFrom(dataBytes, messageData, deviceDataSchema)
    messageData
  }
}
