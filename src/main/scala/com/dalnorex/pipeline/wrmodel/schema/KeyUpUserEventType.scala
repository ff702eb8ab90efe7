package com.dalnorex.pipeline.wrmodel.schema

/*
 * Define type for KeyUpEvent
 */ 
class KeyUpUserEventType  extends KeyCodedUserEventType {

}
