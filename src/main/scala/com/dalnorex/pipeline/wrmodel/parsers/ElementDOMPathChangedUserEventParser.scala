/*
 * Parses action code X, which gives a new DOM path for the element whose id has already been read
 * into Retval. The path is registered with the ParserContext, either as a first declaration or as
 * an update. The element's full path, and the paths of all elements that depend on it, are then
 * resolved again from the context, so dependants reflect the change.
 */
package com.dalnorex.pipeline.wrmodel.parsers
import System.Linq.Enumerable._

import com.dalnorex.pipeline.wrmodel.analytics.FieldHandle
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.{ElementDOMPathChangedUserEvent, PathChange}
import System.CsRef

import scala.collection.JavaConversions._

@UserEventCode(codes = Array("X"))
class ElementDOMPathChangedUserEventParser extends EventWithElementIDParser[ElementDOMPathChangedUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext, p)

    // Only the V14 path encoding is read here, whatever the protocol version.
    val pathData = FetchElementDOMPathV14(eventString,
                                          p)
    val elementDeclrationState = parserContext.GetElementDeclarationState(Retval.elementId)
    // No prior state means the element was never declared, so this path counts as its first
    // declaration.
    if (elementDeclrationState == null) {
      parserContext.RegisterElementDeclaration(Retval.elementId, pathData, null);
      Retval.isFirstPathDeclaration = true
    }
    else {
      parserContext.RegisterElementPathUpdate(Retval.elementId,pathData);
      Retval.isFirstPathDeclaration = false
    }

    // Resolved after registration so that the result includes the new path.
    Retval.elementDOMLocation = new FieldHandle(parserContext.ResolveFullElementPath(Retval.elementId))

    // every element whose path depends on this one gets its resolved path refreshed
    val affectedElementIDs = parserContext.GetAllDependantElements(Retval.elementId);
    Retval.dependantElementsChanges = ToArray(Select(affectedElementIDs, (dependantID : Int) => {
      val pathChange = new PathChange()
      pathChange.elementId = dependantID
      pathChange.newPath = new FieldHandle(parserContext.ResolveFullElementPath(dependantID))
      pathChange
    }))
    Retval.isFirstGridDeclaration = false
  }

  override def Create(): ElementDOMPathChangedUserEvent = new ElementDOMPathChangedUserEvent()
}
