/*
 * Reads an element's position, size and child elements from an event string, starting after the
 * element ID that the base parser has already read, and records the element in the parser context.
 * Every fetch moves the shared cursor p forward, so the reads must stay in this order. The first
 * time an element appears, its declaration is registered. Later appearances reuse the stored path
 * and register a grid update instead.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.core.ProtocolVersions
import System.CsRef
import System.Linq.Enumerable
import com.dalnorex.pipeline.wrmodel.parsingutils._
import com.dalnorex.pipeline.wrmodel.userevents.ChildElementData
import scala.collection.JavaConversions._

abstract class ElementPositionUserEventParserBase[TEvent <% com.dalnorex.pipeline.wrmodel.userevents.ElementPositionUserEventBase] extends com.dalnorex.pipeline.wrmodel.parsers.EventWithElementIDParser[TEvent ] {
  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext,p)

    var x=new CsRef(0)
    var y=new CsRef(0)
    var width=new CsRef(0)
    var height=new CsRef(0)

    ParsingUtils.FetchE4(eventString,p,x,y)
    // The second read fills height before width, so swapping these arguments would swap the stored
    // dimensions.
    ParsingUtils.FetchE4(eventString,p,height,width)
    Retval.x=x.Value
    Retval.y=y.Value

    Retval.width=width.Value
    Retval.height=height.Value

     // The flag passed here is whether the context's protocol is V14 or later.
     val childrenData= Enumerable.ToArray(ParsingUtils.FetchChildElementData(eventString,p, parserContext.ProtocolVersion>=ProtocolVersions.V14))
    ChildElementData.ApplyParentBasedPrediction(childrenData,0,0,Retval.width,Retval.height)
    Retval.childElements.AddRange(childrenData)

    var elementDeclrationState= parserContext.GetElementDeclarationState(Retval.elementId)

    if (elementDeclrationState==null) {  //element was not yet declared
      parserContext.RegisterElementDeclaration(Retval.elementId,Retval.elementDOMLocation.PathData, Retval.childElements)
      Retval.isFirstGridDeclaration=true;
    }
    else
    {
      Retval.elementDOMLocation= new com.dalnorex.pipeline.wrmodel.analytics.FieldHandle( parserContext.ResolveFullElementPath(Retval.elementId) )
      // True only when the earlier declaration has no grid declaration recorded yet.
      Retval.isFirstGridDeclaration=elementDeclrationState.lastGridDeclaration==null
      parserContext.RegisterElementGridUpdate(Retval.elementId, Retval.childElements)
    }
  }
}
