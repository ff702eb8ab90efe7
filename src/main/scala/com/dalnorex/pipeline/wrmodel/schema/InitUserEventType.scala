/*
 * Adds no members, so its data comes wholly from GeometryDataUserEventType and its parents.
 */
package com.dalnorex.pipeline.wrmodel.schema

class InitUserEventType extends GeometryDataUserEventType {

}
