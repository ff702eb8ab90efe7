/*
 * Adds no members and reuses kc plus the k fields inherited through KeyCodedUserEventType.
 */
package com.dalnorex.pipeline.wrmodel.schema

class KeyDownUserEventType extends KeyCodedUserEventType {
  
}
