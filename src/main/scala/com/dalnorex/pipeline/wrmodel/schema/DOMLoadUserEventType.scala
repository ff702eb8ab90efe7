/*
 * Subtype of TimedUserEventType with no fields beyond its parent's.
 */
package com.dalnorex.pipeline.wrmodel.schema

class DOMLoadUserEventType extends TimedUserEventType {}
