/*
 * Adds no members, so it has the same fields as InitUserEventType and differs only by class.
 */
package com.dalnorex.pipeline.wrmodel.schema

class LoadUserEventType extends GeometryDataUserEventType {

}
