/*
 * Marks parsers that add no parsing steps to CTUserEventParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import scala.collection.JavaConversions._

abstract class EventWithoutDataParser[TEvent <% com.dalnorex.pipeline.wrmodel.userevents.CTUserEvent] extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[TEvent]
