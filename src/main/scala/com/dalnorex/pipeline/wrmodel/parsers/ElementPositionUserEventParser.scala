/*
 * Parses action code C, valid from version 14, by extending BeginParse. After the parent
 * BeginParse, it reads the element's DOM path, registers it with the ParserContext as a
 * declaration or an update, and stores the resolved full path in Retval. Returning the advanced
 * position makes later field parsing start after the path.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.core.ProtocolVersions
import com.dalnorex.pipeline.wrmodel.analytics.FieldHandle
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.{FetchElementDOMPathOld, FetchElementDOMPathV14}
import com.dalnorex.pipeline.wrmodel.userevents.ElementPositionUserEvent
import System.CsRef

@UserEventCode(codes = Array("C"))
@ValidFromVersion(version = 14)
class ElementPositionUserEventParser extends ElementPositionUserEventParserBase[ElementPositionUserEvent] {
  /**
   * Relies on Retval.elementId being set by the time super.BeginParse returns.
   */
  override def BeginParse(eventString: String, parserContext: ParserContext): Int = {

    val p = new CsRef[Int](super.BeginParse(eventString,
                                                  parserContext))

    // protocol versions up to 13 use the older path encoding
    val path = parserContext.ProtocolVersion match {
      case x if x <= ProtocolVersions.V13 => FetchElementDOMPathOld(eventString, p)
      case _ => FetchElementDOMPathV14(eventString, p)
    }

    val elementDeclrationState = parserContext.GetElementDeclarationState(Retval.elementId)
    if (elementDeclrationState == null) {
      parserContext.RegisterElementDeclaration(Retval.elementId, path, null)
      Retval.isFirstPathDeclaration = true
    }
    else
    {
      parserContext.RegisterElementPathUpdate(Retval.elementId,path)
      // An element that was declared without a path (lastPathDeclaration null) still counts as a
      // first path declaration.
      Retval.isFirstPathDeclaration = elementDeclrationState.lastPathDeclaration == null
    }

    Retval.elementDOMLocation = new FieldHandle(parserContext.ResolveFullElementPath(Retval.elementId))

    p.Value
  }

  override def Create(): ElementPositionUserEvent = new ElementPositionUserEvent()
}
