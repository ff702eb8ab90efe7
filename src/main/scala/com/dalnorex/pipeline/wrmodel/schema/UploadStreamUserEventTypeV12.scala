/*
 * Adds no members, so it carries only the inherited stream id and timed fields.
 */
package com.dalnorex.pipeline.wrmodel.schema

class UploadStreamUserEventTypeV12 extends StreamReferencingUserEventTypeV12
