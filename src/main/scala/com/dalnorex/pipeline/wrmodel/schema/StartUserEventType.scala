/*
 * Timed event declaring no members of its own, so it differs from its siblings by class alone.
 */
package com.dalnorex.pipeline.wrmodel.schema

class StartUserEventType extends TimedUserEventType {

}
