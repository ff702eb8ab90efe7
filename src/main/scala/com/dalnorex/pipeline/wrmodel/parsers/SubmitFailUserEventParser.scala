/*
 * Supplies SubmitFailUserEvent as the concrete result type of the shared element-ID parsing base
 * class.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitFailUserEvent

/**
 * Handles "ZJ" from protocol version 13.
 */
@UserEventCode(codes = Array("ZJ"))
@ValidFromVersion(version = 13)
class SubmitFailUserEventParser() extends EventWithElementIDParser[SubmitFailUserEvent] {
	/**
	 * A new instance is returned per call, keeping separately parsed events independent.
	 */
	override def Create(): SubmitFailUserEvent = {
		return new SubmitFailUserEvent()
	}
}
