/*
 * Named protocol version numbers passed around as plain Ints; All is 0.
 */
package com.dalnorex.pipeline.wrmodel.core

object ProtocolVersions
{
  final val All = 0
  final val V11 = 11
  final val V12 =12
  final val V13 = 13
  final val V14 = 14
  final val V15= 15
}
