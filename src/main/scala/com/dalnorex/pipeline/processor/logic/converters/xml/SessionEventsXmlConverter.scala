/*
 * Turns recorded session events into XML fragments returned as plain strings: one element per
 * event, several for some types, or nothing. Callers go through the two apply methods. These look
 * up the event's sessionEventType in conversionHashMap and run the matching convert method. Most
 * converters cast the base event to its concrete type and interpolate its fields into attributes
 * or text. Shared DOM path markup comes from parseDomElementPathNode and parsePathInnerElements,
 * and string fields are passed through securityEscape from XmlConverterImplicits. The lookup table
 * is built once when the object initialises and is only read afterwards.
 */
package com.dalnorex.pipeline.processor.logic.converters.xml

import java.util.concurrent.ConcurrentHashMap

import com.dalnorex.pipeline.processor.logic.converters.xml.XmlConverterImplicits._
import com.dalnorex.pipeline.wrmodel.events._

import scala.collection.concurrent
import scala.collection.JavaConverters._

object SessionEventsXmlConverter {

  /**
   * These placeholder codes are written into the cc or kc attribute instead of the real key value.
   * Raw code 0 becomes charCodePassword, raw code 1 becomes charCodeSensitive, and a censored
   * press becomes charCodeCensored.
   */
  private final val charCodeSensitive = "s"
  private final val charCodePassword = "p"
  private final val charCodeCensored = "c"

  /**
   * Dispatches one event through the table keyed by its sessionEventType. A type with no entry
   * makes the Map apply throw NoSuchElementException. A converter whose cast does not match the
   * event's class throws ClassCastException.
   */
  def apply(sessionEventBase:SessionEventBase):String = conversionHashMap(sessionEventBase.sessionEventType)(sessionEventBase)

  /**
   * Concatenates each event's fragment in traversal order, with no separator and no enclosing root
   * element. An empty collection yields the empty string, and the result is a run of sibling
   * elements rather than a single XML document.
   */
  def apply(sessionEventBaseCollection:Traversable[SessionEventBase]):String = {
    val stringBuilder = new StringBuilder()
    sessionEventBaseCollection foreach {
      sessionEventBase => {
        stringBuilder.append(conversionHashMap(sessionEventBase.sessionEventType)(sessionEventBase))
      }
    }
    stringBuilder.toString()
  }

  def convertBodyChecksum(sessionEventBase:SessionEventBase):String = {
    // Like the other converters below, this cast holds only because the dispatch table pairs this
    // method with the matching event type. Calling it directly with another event class throws
    // ClassCastException.
    val bodyChecksumSessionEvent = sessionEventBase.asInstanceOf[BodyChecksumSessionEvent]
    s"""<bodyCheck t="${bodyChecksumSessionEvent.eventTime}">${bodyChecksumSessionEvent.checksum}</bodyCheck>"""
  }

  def convertCaret(sessionEventBase:SessionEventBase):String = {
    val caretSessionEvent = sessionEventBase.asInstanceOf[CaretSessionEvent]
    s"""<caret t="${caretSessionEvent.eventTime}" s="${caretSessionEvent.start}" e="${caretSessionEvent.end}" l="${caretSessionEvent.length}" />"""
  }

  def convertCharKey(sessionEventBase:SessionEventBase):String = {
    val charKeySessionEvent = sessionEventBase.asInstanceOf[CharKeySessionEvent]
    // Codes 0 and 1 are always replaced by the placeholder letters. Any other code is replaced by
    // charCodeCensored only when the event is both censored and a character press. Otherwise the
    // numeric code is written as is; the match result is Any and is simply interpolated.
    val charCodeValue = charKeySessionEvent.charCode match {
      case 0 => charCodePassword
      case 1 => charCodeSensitive
      case charCode =>
        if (charKeySessionEvent.isCensored && charKeySessionEvent.isCharacterPress)
          charCodeCensored
        else
          charCode
    }

    // Modifier states are summed by their value; for example, two modifiers with values 1 and 4
    // give k="5". The k attribute is emitted only for a sum above zero, and its trailing space
    // keeps the closing '/>' separated.
    val keyModifierState = charKeySessionEvent.keyModifiersState.foldLeft[Int](0)((sum, state) => sum + state.value)
    val optionalParameter = if (keyModifierState > 0) s"""k="$keyModifierState" """ else ""

    s"""<keypress t="${charKeySessionEvent.eventTime}" cc="$charCodeValue" $optionalParameter/>"""
  }

  def convertControlChanged(sessionEventBase:SessionEventBase):String = {
    val controlChangedSessionEvent = sessionEventBase.asInstanceOf[ControlChangedSessionEvent]
    // A missing elementId is written as id="0".
    s"""<ctrlchange t="${controlChangedSessionEvent.eventTime}" id="${controlChangedSessionEvent.elementId.getOrElse[Int](0)}" v="${controlChangedSessionEvent.index}" />"""
  }

  def convertDOMElementClicked(sessionEventBase:SessionEventBase):String = {
    val domElementClickedSessionEvent = sessionEventBase.asInstanceOf[DOMElementClickedSessionEvent]
    s"""<click t="${domElementClickedSessionEvent.eventTime}" id="${domElementClickedSessionEvent.domElementId}" />"""
  }

  def convertDOMElementPathChanged(sessionEventBase:SessionEventBase):String = {
    val domElementPathChangedSessionEvent = sessionEventBase.asInstanceOf[DOMElementPathChangedSessionEvent]
    // Emits the moved element's elmPath first, then one elmPath per dependent element change in
    // collection order, all stamped with the same event time. An event with no dependent changes
    // yields a single elmPath.
    var xmlAsString = parseDomElementPathNode(domElementPathChangedSessionEvent.eventTime, domElementPathChangedSessionEvent.domElementId, domElementPathChangedSessionEvent.domElementPath.pathNodes)
    domElementPathChangedSessionEvent.dependedElementsChanges foreach(change => xmlAsString += parseDomElementPathNode(domElementPathChangedSessionEvent.eventTime, change.elementId, change.updatedPath.pathNodes) )
    xmlAsString
  }

  def convertDOMElementPosition(sessionEventBase:SessionEventBase):String = {
    val domElementPositionSessionEvent:DOMElementPositionSessionEvent = sessionEventBase.asInstanceOf[DOMElementPositionSessionEvent]
    val stringBuilder:StringBuilder = new StringBuilder()

    var pathInnerNode:String = ""
    var childrenInnerNode:String = "<children />"

    // A separate elmPath is prepended only when this is not the first path declaration. The path
    // nodes are embedded inline inside elmPos only for the first grid declaration. Together the
    // two flags choose between a separate elmPath, an inline path, both, or neither.
    if (!domElementPositionSessionEvent.isFirstPathDeclaration){
      stringBuilder.append(parseDomElementPathNode(domElementPositionSessionEvent.eventTime, domElementPositionSessionEvent.domElementId, domElementPositionSessionEvent.domElementPath.pathNodes))
    }

    if(domElementPositionSessionEvent.isFirstGridDeclaration){
      pathInnerNode = parsePathInnerElements(domElementPositionSessionEvent.domElementPath.pathNodes)
    }

    // With no child metadata the '<children />' placeholder set above stays. Otherwise every child
    // becomes a child element inside a children wrapper.
    if(domElementPositionSessionEvent.childDOMElementMetadataCollection.nonEmpty){
      val childNodesStringBuilder = new StringBuilder("<children>")
      domElementPositionSessionEvent.childDOMElementMetadataCollection foreach {
        item => {
          // Children with a non-negative index, including 0, carry an index attribute; a negative
          // index drops it.
          if(item.index >= 0)
          {
            childNodesStringBuilder.append(s"""<child tagCode="${item.tagCode}" x="${item.gridPoint.x}" y="${item.gridPoint.y}" w="${item.gridSize.width}" h="${item.gridSize.height}" index="${item.index}" />""")
          }
          else
          {
            childNodesStringBuilder.append(s"""<child tagCode="${item.tagCode}" x="${item.gridPoint.x}" y="${item.gridPoint.y}" w="${item.gridSize.width}" h="${item.gridSize.height}" />""")
          }
        }
      }

      childNodesStringBuilder.append("</children>")
      childrenInnerNode = childNodesStringBuilder.toString()
    }

    // The elmPos element writes h before w, the reverse of the child elements' attribute order.
    // Its inner content is the path markup, which may be empty, followed by the children markup.
    stringBuilder.append(s"""<elmPos t="${domElementPositionSessionEvent.eventTime}" id="${domElementPositionSessionEvent.domElementId}" x="${domElementPositionSessionEvent.gridPoint.x}" y="${domElementPositionSessionEvent.gridPoint.y}" h="${domElementPositionSessionEvent.gridSize.height}" w="${domElementPositionSessionEvent.gridSize.width}">$pathInnerNode$childrenInnerNode</elmPos>""")

    stringBuilder.toString()
  }

  def convertDOMElementPositionChanged(sessionEventBase:SessionEventBase):String = {
    val domElementPositionSessionEvent:DOMElementPositionChangedSessionEvent = sessionEventBase.asInstanceOf[DOMElementPositionChangedSessionEvent]

    var pathInnerNode:String = ""
    var childrenInnerNode:String = "<children />"

    // Both the inline path and the children list are built only when the path has nodes. With an
    // empty path the element carries '<children />' even if child metadata is present. No separate
    // elmPath is emitted by this converter.
    if(domElementPositionSessionEvent.domElementPath.pathNodes.nonEmpty) {
      if (domElementPositionSessionEvent.isFirstGridDeclaration) {
        pathInnerNode = parsePathInnerElements(domElementPositionSessionEvent.domElementPath.pathNodes)
      }

      if (domElementPositionSessionEvent.childDOMElementMetadataCollection.nonEmpty) {
        val childNodesStringBuilder = new StringBuilder("<children>")
        domElementPositionSessionEvent.childDOMElementMetadataCollection foreach {
          item => {
            // Here the index attribute is written only for an index above 0, so index 0 is
            // omitted; convertDOMElementPosition keeps it.
            if (item.index > 0) {
              childNodesStringBuilder.append(s"""<child tagCode="${item.tagCode}" x="${item.gridPoint.x}" y="${item.gridPoint.y}" w="${item.gridSize.width}" h="${item.gridSize.height}" index="${item.index}" />""")
            }
            else {
              childNodesStringBuilder.append(s"""<child tagCode="${item.tagCode}" x="${item.gridPoint.x}" y="${item.gridPoint.y}" w="${item.gridSize.width}" h="${item.gridSize.height}" />""")
            }
          }
        }

        childNodesStringBuilder.append("</children>")
        childrenInnerNode = childNodesStringBuilder.toString()
      }
    }

    s"""<elmPos t="${domElementPositionSessionEvent.eventTime}" id="${domElementPositionSessionEvent.domElementId}" x="${domElementPositionSessionEvent.gridPoint.x}" y="${domElementPositionSessionEvent.gridPoint.y}" h="${domElementPositionSessionEvent.gridSize.height}" w="${domElementPositionSessionEvent.gridSize.width}">$pathInnerNode$childrenInnerNode</elmPos>"""
  }

  def convertDOMElementRightClicked(sessionEventBase:SessionEventBase):String = {
    val domElementRightClickedSessionEvent = sessionEventBase.asInstanceOf[DOMElementRightClickedSessionEvent]
    s"""<context t="${domElementRightClickedSessionEvent.eventTime}" id="${domElementRightClickedSessionEvent.domElementId}" />"""
  }

  def convertDOMFocus(sessionEventBase:SessionEventBase):String = {
    val domFocusSessionEvent = sessionEventBase.asInstanceOf[DOMFocusSessionEvent]
    s"""<focus t="${domFocusSessionEvent.eventTime}" id="${domFocusSessionEvent.domElementId}" />"""
  }

  def convertDOMLinkElement(sessionEventBase:SessionEventBase):String = {
    val domLinkElementSessionEvent = sessionEventBase.asInstanceOf[DOMLinkElementSessionEvent]
    // The URL is passed through securityEscape, like the other string fields marked that way in
    // this object. Numeric ids and times are interpolated directly.
    s"""<link t="${domLinkElementSessionEvent.eventTime}" id="${domLinkElementSessionEvent.domElementId}" url="${domLinkElementSessionEvent.linkUrl.securityEscape}" />"""
  }

  def convertDOMReset(sessionEventBase:SessionEventBase):String = {
    val domResetSessionEvent = sessionEventBase.asInstanceOf[DOMResetSessionEvent]
    s"""<reset t="${domResetSessionEvent.eventTime}" id="${domResetSessionEvent.domElementId}" />"""
  }

  def convertError(sessionEventBase:SessionEventBase):String = {
    val errorSessionEvent = sessionEventBase.asInstanceOf[ErrorSessionEvent]
    s"""<error t="${errorSessionEvent.eventTime}" msg="${errorSessionEvent.message.securityEscape}" url="${errorSessionEvent.url.securityEscape}" line="${errorSessionEvent.lineNumber}" />"""
  }

  def convertExecution(sessionEventBase:SessionEventBase):String = {
    val executionSessionEvent = sessionEventBase.asInstanceOf[ExecutionSessionEvent]
    // An absent streamId is written as streamID="0".
    s"""<execextern t="${executionSessionEvent.eventTime}" streamID="${executionSessionEvent.streamId.getOrElse[Int](0)}" />"""
  }

  def convertField(sessionEventBase:SessionEventBase):String = {
    val fieldSessionEvent = sessionEventBase.asInstanceOf[FieldSessionEvent]
    s"""<field t="${fieldSessionEvent.eventTime}" name="${fieldSessionEvent.fieldName.securityEscape}">${fieldSessionEvent.fieldValue.securityEscape}</field>"""
  }

  def convertHtmlChecksum(sessionEventBase:SessionEventBase):String = {
    val htmlChecksumSessionEvent = sessionEventBase.asInstanceOf[HtmlChecksumSessionEvent]
    s"""<htmlCheck t="${htmlChecksumSessionEvent.eventTime}">${htmlChecksumSessionEvent.checksum}</htmlCheck>"""
  }

  def convertInitialization(sessionEventBase:SessionEventBase):String = {
    val initializationSessionEvent = sessionEventBase.asInstanceOf[InitializationSessionEvent]
    // orientedLayout may be null, and wrapping it in Option then drops the lw, lh and orientation
    // attributes. The trailing space of the attribute string separates it from '/>'.
    val orientationAttributes = Option(initializationSessionEvent.orientedLayout)
      .map(o => s"""lw="${o.layoutViewportWidth}" lh="${o.layoutViewportHeight}" orientation="${o.orientation}" """)
      .getOrElse("")
    s"""<init t="${initializationSessionEvent.eventTime}" w="${initializationSessionEvent.browser.width}" h="${initializationSessionEvent.browser.height}" cw="${initializationSessionEvent.client.width}" ch="${initializationSessionEvent.client.height}" $orientationAttributes/>"""
  }

  def convertJsonMessage(sessionEventBase:SessionEventBase):String = {
    val jsonMessageSessionEvent = sessionEventBase.asInstanceOf[JsonMessageSessionEvent]
    s"""<jsonMessage t="${jsonMessageSessionEvent.eventTime}">${jsonMessageSessionEvent.jsonText.securityEscape}</jsonMessage>"""
  }

  def convertKey(sessionEventBase:SessionEventBase):String = {
    val keySessionEvent = sessionEventBase.asInstanceOf[KeySessionEventBase]
    // The modifier attribute appears whenever at least one modifier state is present, even if the
    // values sum to zero. convertCharKey instead tests the sum.
    val modifier = if (keySessionEvent.keyModifierState.nonEmpty) s""" k="${keySessionEvent.keyModifierState.map(_.value).sum}" """ else ""
    val keyCodeValue = keySessionEvent.keyCode match {
      case 0 => charCodePassword
      case 1 => charCodeSensitive
      // Censoring here depends only on isCensored, with no character-press condition.
      case keyCode => if (keySessionEvent.isCensored) charCodeCensored else keyCode
    }
    // Only KeyEventTypes.Up gives keyup. Every other key event type becomes keydown, with the
    // element name built by appending the suffix to "key".
    val eventType = if (keySessionEvent.keyEventType == KeyEventTypes.Up) "up" else "down"

    s"""<key$eventType t="${keySessionEvent.eventTime}" $modifier kc="$keyCodeValue" />"""
  }

  def convertLoad(sessionEventBase:SessionEventBase):String = {
    val loadSessionEvent = sessionEventBase.asInstanceOf[LoadSessionEvent]
    // Uses the same null-tolerant orientation attributes as convertInitialization, and adds the
    // document size as sw and sh.
    val orientationAttributes = Option(loadSessionEvent.orientedLayout).map(o => s"""lw="${o.layoutViewportWidth}" lh="${o.layoutViewportHeight}" orientation="${o.orientation}" """).getOrElse("")

    s"""<load t="${loadSessionEvent.eventTime}" w="${loadSessionEvent.browser.width}" h="${loadSessionEvent.browser.height}" cw="${loadSessionEvent.client.width}" ch="${loadSessionEvent.client.height}" sw="${loadSessionEvent.document.width}" sh="${loadSessionEvent.document.height}" $orientationAttributes/>"""
  }

  def convertMouse(sessionEventBase:SessionEventBase):String = {
    val mouseExtendedSessionEventBase = sessionEventBase.asInstanceOf[MouseExtendedSessionEventBase]

    // Only Up, Down and Move are handled. Any other mouse event type throws, which also aborts a
    // whole collection passed to the second apply.
    val mouseEventType = mouseExtendedSessionEventBase.mouseEventType match {
      case MouseEventTypes.Up => "mouseup"
      case MouseEventTypes.Down => "mousedown"
      case MouseEventTypes.Move => "mousemove"
      case _ => throw new Exception(s"""Unsupported "MouseEventType" -> ${mouseExtendedSessionEventBase.mouseEventType}. """)
    }

    // The button and key attributes are each left out for their zero state (mb0, mk0) and
    // otherwise written as the enumeration id. The leading space in each piece separates it from
    // the y attribute.
    var buttonAndKeyState = if (mouseExtendedSessionEventBase.mouseButtonStateType == MouseButtonStateTypes.mb0) "" else s""" b="${mouseExtendedSessionEventBase.mouseButtonStateType.id}""""
    buttonAndKeyState += (if (mouseExtendedSessionEventBase.mouseKeyStateType == MouseKeyStateTypes.mk0) "" else s""" k="${mouseExtendedSessionEventBase.mouseKeyStateType.id}"""")

    s"""<$mouseEventType t="${mouseExtendedSessionEventBase.eventTime}" x="${mouseExtendedSessionEventBase.gridPoint.x}" y="${mouseExtendedSessionEventBase.gridPoint.y}"$buttonAndKeyState />"""
  }

  def convertMouseOut(sessionEventBase:SessionEventBase):String = {
    val mouseOutSessionEvent = sessionEventBase.asInstanceOf[MouseOutSessionEvent]
    s"""<mouseout t="${mouseOutSessionEvent.eventTime}" />"""
  }

  def convertMouseOver(sessionEventBase:SessionEventBase):String = {
    val mouseOverSessionEvent = sessionEventBase.asInstanceOf[MouseOverSessionEvent]
    s"""<mouseover t="${mouseOverSessionEvent.eventTime}" id="${mouseOverSessionEvent.domElementId}" />"""
  }

  def convertNote(sessionEventBase:SessionEventBase):String = {
    val noteSessionEvent = sessionEventBase.asInstanceOf[NoteSessionEvent]
    s"""<note t="${noteSessionEvent.eventTime}">${noteSessionEvent.content.securityEscape}</note>"""
  }

  def convertOrientationChange(sessionEventBase:SessionEventBase):String = {
    val orientationChangeSessionEvent = sessionEventBase.asInstanceOf[OrientationChangeSessionEvent]
    // The attribute is written with a capital O, unlike the lowercase orientation attribute used
    // by init, load and resize.
    s"""<orientation t="${orientationChangeSessionEvent.eventTime}" Orientation="${orientationChangeSessionEvent.orientation}" />"""
  }

  def convertResize(sessionEventBase:SessionEventBase):String = {
    val resizeSessionEvent = sessionEventBase.asInstanceOf[ResizeSessionEvent]
    // Each scroll dimension is an Option and is written only when present, followed by the
    // null-tolerant orientation attributes. Here lh comes before lw.
    var optionalParameters = resizeSessionEvent.scroll.height.map[String]( h => s"""sh="$h" """).getOrElse("")
    optionalParameters += resizeSessionEvent.scroll.width.map[String]( w => s"""sw="$w" """).getOrElse("")
    optionalParameters += Option(resizeSessionEvent.orientedLayout).map[String]( ol => s"""lh="${ol.layoutViewportHeight}" lw="${ol.layoutViewportWidth}" orientation="${ol.orientation}" """).getOrElse("")

    s"""<resize t="${resizeSessionEvent.eventTime}" w="${resizeSessionEvent.browser.width}" h="${resizeSessionEvent.browser.height}" cw="${resizeSessionEvent.client.width}" ch="${resizeSessionEvent.client.height}" $optionalParameters/>"""
  }

  def convertScrollHorizontal(sessionEventBase:SessionEventBase):String = {
    val scrollHorizontalSessionEvent = sessionEventBase.asInstanceOf[ScrollHorizontalSessionEvent]
    s"""<scrollx t="${scrollHorizontalSessionEvent.eventTime}" x="${scrollHorizontalSessionEvent.scrollingDistance}" />"""
  }

  def convertScrollVertical(sessionEventBase:SessionEventBase):String = {
    val scrollVerticalSessionEvent = sessionEventBase.asInstanceOf[ScrollVerticalSessionEvent]
    s"""<scrolly t="${scrollVerticalSessionEvent.eventTime}" y="${scrollVerticalSessionEvent.scrollingDistance}" />"""
  }

  def convertStreamDeclaration(sessionEventBase:SessionEventBase):String = {
    val streamDeclarationSessionEvent = sessionEventBase.asInstanceOf[StreamDeclarationSessionEvent]
    // Stream 1 produces only the stream element. Any other id also emits an execextern element for
    // the same stream and time, the same shape convertExecution writes.
    streamDeclarationSessionEvent.streamId match {
      case 1 => s"""<stream t="${streamDeclarationSessionEvent.eventTime}" id="1" size="${streamDeclarationSessionEvent.size}" />"""
      case _ => s"""<stream t="${streamDeclarationSessionEvent.eventTime}" id="${streamDeclarationSessionEvent.streamId}" size="${streamDeclarationSessionEvent.size}" /><execextern t="${streamDeclarationSessionEvent.eventTime}" streamID="${streamDeclarationSessionEvent.streamId}" />"""
    }
  }

  def convertStreamMessage(sessionEventBase:SessionEventBase):String = {
    val streamMessageSessionEventBase = sessionEventBase.asInstanceOf[StreamMessageSessionEventBase]
    // The table routes only StreamMessageStart and StreamMessageEnd here. The default case throws
    // if another event type reaches the method directly.
    val nodeType = streamMessageSessionEventBase.sessionEventType match {
      case SessionEventTypes.StreamMessageStart => "streamms"
      case SessionEventTypes.StreamMessageEnd => "streamme"
      case _ => throw new Exception(s"""Unsupported session event type [${streamMessageSessionEventBase.sessionEventType}] for stream message""")
    }
    s"""<$nodeType t="${streamMessageSessionEventBase.eventTime}" messageID="${streamMessageSessionEventBase.messageId}" streamID="${streamMessageSessionEventBase.streamId}" />"""
  }

  def convertSubmit(sessionEventBase:SessionEventBase):String = {
    val submitSessionEvent = sessionEventBase.asInstanceOf[SubmitSessionEvent]
    s"""<submit t="${submitSessionEvent.eventTime}" id="${submitSessionEvent.domElementId}" url="${submitSessionEvent.url.securityEscape}" />"""
  }

  def convertSubmitAbortEndOrSent(sessionEventBase:SessionEventBase):String = {
    val domElementSessionEventBase = sessionEventBase.asInstanceOf[DOMElementSessionEventBase]
    // Maps the three submit states to their element names. The element id goes into eid rather
    // than id.
    val nodeType = domElementSessionEventBase.sessionEventType match {
      case SessionEventTypes.SubmitAbort => "submitnotsent"
      case SessionEventTypes.SubmitEnd => "submitend"
      case SessionEventTypes.SubmitSent => "submitsent"
      case _ => throw new Exception(s"""Unsupported session event type [${domElementSessionEventBase.sessionEventType}] for convertSubmitAbortEndOrSent""")
    }
    s"""<$nodeType t="${domElementSessionEventBase.eventTime}" eid="${domElementSessionEventBase.domElementId}" />"""
  }

  def convertSubmitFailureOrSuccess(sessionEventBase:SessionEventBase):String = {
    val domElementSessionEventBase = sessionEventBase.asInstanceOf[DOMElementSessionEventBase]
    // SubmitFailure shares the element name submitnotsent with SubmitAbort, and SubmitSuccess
    // shares submitend with SubmitEnd. The output therefore does not tell them apart.
    val nodeType = domElementSessionEventBase.sessionEventType match {
      case SessionEventTypes.SubmitFailure => "submitnotsent"
      case SessionEventTypes.SubmitSuccess => "submitend"
      case _ => throw new Exception(s"""Unsupported session event type [${domElementSessionEventBase.sessionEventType}] for convertSubmitFailureOrSuccess""")
    }

    // eid is written only for a positive element id. For 0 or below the tag carries just t, with
    // the spaces left around the empty slot.
    val optional = if (domElementSessionEventBase.domElementId > 0) s"""eid="${domElementSessionEventBase.domElementId}" """ else ""

    s"""<$nodeType t="${domElementSessionEventBase.eventTime}" $optional />"""
  }

  def convertTag(sessionEventBase:SessionEventBase):String = {
    val tagSessionEvent = sessionEventBase.asInstanceOf[TagSessionEvent]
    s"""<tag t="${tagSessionEvent.eventTime}">${tagSessionEvent.content.securityEscape}</tag>"""
  }

  def convertTime(sessionEventBase:SessionEventBase):String = {
    val timeSessionEvent = sessionEventBase.asInstanceOf[TimeSessionEventBase]
    // The element name is the lowercased toString of the event type, so Stop, Terminate and Unload
    // each get their own tag. exitPause is the event's TotalMilliseconds converted with toInt.
    s"""<${timeSessionEvent.sessionEventType.toString.toLowerCase} t="${timeSessionEvent.eventTime}" exitPause="${timeSessionEvent.time.TotalMilliseconds.toInt}" />"""
  }

  /**
   * Used for events that carry nothing beyond their time (Blur, DOMLoad and Start in the table).
   * The element name is the lowercased event type.
   */
  def convertTimeOnly(sessionEventBase:SessionEventBase):String = s"""<${sessionEventBase.sessionEventType.toString.toLowerCase} t="${sessionEventBase.eventTime}" />"""

  def convertTouchStart(sessionEventBase:SessionEventBase):String = {
    val touchStartSessionEvent = sessionEventBase.asInstanceOf[TouchStartSessionEvent]
    s"""<touchstart t="${touchStartSessionEvent.eventTime}" eid="${touchStartSessionEvent.domElementId}" touchid="${touchStartSessionEvent.touchId}" touchcount="${touchStartSessionEvent.touchCount}" x="${touchStartSessionEvent.gridPoint.x}" y="${touchStartSessionEvent.gridPoint.y}" />"""
  }

  def convertUpload(sessionEventBase:SessionEventBase):String = {
    val uploadSessionEvent = sessionEventBase.asInstanceOf[UploadSessionEvent]
    s"""<upload t="${uploadSessionEvent.eventTime}" count="${uploadSessionEvent.count}" />"""
  }

  def convertUploadStream(sessionEventBase:SessionEventBase):String = {
    val uploadStreamSessionEvent = sessionEventBase.asInstanceOf[UploadStreamSessionEvent]
    s"""<uploadstream t="${uploadStreamSessionEvent.eventTime}" streamID="${uploadStreamSessionEvent.streamId}" />"""
  }

  def convertXmlHttpRequestDone(sessionEventBase:SessionEventBase):String = {
    val xmlHttpRequestDoneSessionEvent = sessionEventBase.asInstanceOf[XmlHttpRequestDoneSessionEvent]
    // xmlHttpRequestFetchData may be null. In that case fetchURL is written empty and the
    // applyRewriteRules attribute is omitted altogether.
    val xmlHttpRequestFetchData = Option(xmlHttpRequestDoneSessionEvent.xmlHttpRequestFetchData)
    val applyRewriteRules = xmlHttpRequestFetchData.map(f => s"""applyRewriteRules="${f.isApplyRewriteRulesInFetcher}"""").getOrElse("")
    val fetchUrl = xmlHttpRequestFetchData.map(_.fetchUrl.securityEscape).getOrElse("")

    s"""<xhrstatedone t="${xmlHttpRequestDoneSessionEvent.eventTime}" xhrid="${xmlHttpRequestDoneSessionEvent.xmlHttpRequestId}" status="${xmlHttpRequestDoneSessionEvent.statusCode}" statusText="${xmlHttpRequestDoneSessionEvent.statusText.securityEscape}" fetchURL="$fetchUrl" $applyRewriteRules></xhrstatedone>"""
  }

  def convertXmlHttpRequestOpen(sessionEventBase:SessionEventBase):String = {
    val xmlHttpRequestOpenSessionEvent = sessionEventBase.asInstanceOf[XmlHttpRequestOpenSessionEvent]
    s"""<xhropen t="${xmlHttpRequestOpenSessionEvent.eventTime}" xhrid="${xmlHttpRequestOpenSessionEvent.xmlHttpRequestId}" url="${xmlHttpRequestOpenSessionEvent.url.securityEscape}" method="${xmlHttpRequestOpenSessionEvent.method}"></xhropen>"""
  }

  def convertXmlHttpRequestState(sessionEventBase:SessionEventBase):String = {
    val xmlHttpRequestStateSessionEvent = sessionEventBase.asInstanceOf[XmlHttpRequestStateSessionEvent]
    s"""<xhrstate t="${xmlHttpRequestStateSessionEvent.eventTime}" xhrid="${xmlHttpRequestStateSessionEvent.xmlHttpRequestId}" readyState="${xmlHttpRequestStateSessionEvent.readyState}"></xhrstate>"""
  }

  // Maps every session event type to the converter producing its XML fragment
  private def getConversionSessionEventsToXmlStringDictionary:concurrent.Map[SessionEventTypes.EventType, (SessionEventBase) => String] = {
    // Backed by a ConcurrentHashMap wrapped as a Scala concurrent.Map. Entries are added only
    // here, during object initialisation, and each method reference is eta-expanded into a
    // SessionEventBase => String function.
    val dictionary = new ConcurrentHashMap[SessionEventTypes.EventType, SessionEventBase => String]().asScala

    import com.dalnorex.pipeline.wrmodel.events.{SessionEventTypes => t}

    dictionary.put(t.Blur, convertTimeOnly)
    dictionary.put(t.BodyChecksum, convertBodyChecksum)
    dictionary.put(t.Caret, convertCaret)
    dictionary.put(t.CharKey, convertCharKey)
    dictionary.put(t.ControlChanged, convertControlChanged)
    // Event types mapped to emptyConvertion contribute an empty string, so they vanish from the
    // output instead of failing the lookup.
    dictionary.put(t.DataStreamExecution, emptyConvertion)
    dictionary.put(t.DataStreamJsonExecution, emptyConvertion)
    dictionary.put(t.DOMElementClicked, convertDOMElementClicked)
    dictionary.put(t.DOMElementPathChanged, convertDOMElementPathChanged)
    dictionary.put(t.DOMElementPosition, convertDOMElementPosition)
    dictionary.put(t.DOMElementPositionChanged, convertDOMElementPositionChanged)
    dictionary.put(t.DOMElementRightClicked, convertDOMElementRightClicked)
    dictionary.put(t.DOMFocus, convertDOMFocus)
    dictionary.put(t.DOMLinkElement, convertDOMLinkElement)
    dictionary.put(t.DOMLoad, convertTimeOnly)
    dictionary.put(t.DOMReset, convertDOMReset)
    dictionary.put(t.Error, convertError)
    dictionary.put(t.Execution, convertExecution)
    dictionary.put(t.Fetch, emptyConvertion)
    dictionary.put(t.Field, convertField)
    dictionary.put(t.HtmlChecksum, convertHtmlChecksum)
    dictionary.put(t.Initialization, convertInitialization)
    dictionary.put(t.JsonMessage, convertJsonMessage)
    // Several event types share one converter, which then reads the event's own type or flags to
    // pick the element name.
    dictionary.put(t.KeyDown, convertKey)
    dictionary.put(t.KeyUp, convertKey)
    dictionary.put(t.Load, convertLoad)
    dictionary.put(t.Location, emptyConvertion)
    dictionary.put(t.LocationUpload, emptyConvertion)
    dictionary.put(t.MouseDown, convertMouse)
    dictionary.put(t.MouseMove, convertMouse)
    dictionary.put(t.MouseOut, convertMouseOut)
    dictionary.put(t.MouseOver, convertMouseOver)
    dictionary.put(t.MouseUp, convertMouse)
    dictionary.put(t.Note, convertNote)
    dictionary.put(t.OrientationChange, convertOrientationChange)
    dictionary.put(t.Ping, emptyConvertion)
    dictionary.put(t.Referrer, emptyConvertion)
    dictionary.put(t.Resize, convertResize)
    dictionary.put(t.ScrollHorizontal, convertScrollHorizontal)
    dictionary.put(t.ScrollVertical, convertScrollVertical)
    dictionary.put(t.Start, convertTimeOnly)
    dictionary.put(t.Stop, convertTime)
    dictionary.put(t.StreamData, emptyConvertion)
    dictionary.put(t.StreamDeclaration, convertStreamDeclaration)
    dictionary.put(t.StreamMessageEnd, convertStreamMessage)
    dictionary.put(t.StreamMessageStart, convertStreamMessage)
    dictionary.put(t.Submit, convertSubmit)
    dictionary.put(t.SubmitAbort, convertSubmitAbortEndOrSent)
    dictionary.put(t.SubmitEnd, convertSubmitAbortEndOrSent)
    dictionary.put(t.SubmitFailure, convertSubmitFailureOrSuccess)
    dictionary.put(t.SubmitSent, convertSubmitAbortEndOrSent)
    dictionary.put(t.SubmitStart, emptyConvertion)
    dictionary.put(t.SubmitSuccess, convertSubmitFailureOrSuccess)
    dictionary.put(t.Tag, convertTag)
    dictionary.put(t.Terminate, convertTime)
    dictionary.put(t.TouchStart, convertTouchStart)
    dictionary.put(t.Unload, convertTime)
    dictionary.put(t.Upload, convertUpload)
    dictionary.put(t.UploadStream, convertUploadStream)
    dictionary.put(t.XmlHttpRequestDone, convertXmlHttpRequestDone)
    dictionary.put(t.XmlHttpRequestOpen, convertXmlHttpRequestOpen)
    dictionary.put(t.XmlHttpRequestState, convertXmlHttpRequestState)

    dictionary
  }

  /**
   * Returns an empty fragment for event types that have no XML form.
   */
  private def emptyConvertion(sessionEventBase:SessionEventBase):String = ""

  /**
   * Wraps the path markup in an elmPath element carrying the given time and element id.
   */
  private def parseDomElementPathNode(eventTime:Long, domElementId:Int, pathNodes:Traversable[DOMElementPathNode]):String = {
    val innerContent = parsePathInnerElements(pathNodes)
    s"""<elmPath t="$eventTime" id="$domElementId">$innerContent</elmPath>"""
  }

  private def parsePathInnerElements(pathNodes:Traversable[DOMElementPathNode]):String = {
    // An empty path yields a self-closing '<path />' rather than an empty open and close pair.
    if(pathNodes.isEmpty)
      "<path />"
    else {
      val stringBuilder:StringBuilder = new StringBuilder("<path>")
      pathNodes foreach {
        node => {
          // Each node becomes one element tag, built with the attribute helpers from
          // XmlConverterImplicits. The Secured variant is used for id, ctid and name, and parentid
          // goes through appendAttributeIfNotDefault. Whether each attribute appears is decided by
          // those helpers.
          stringBuilder.append("<element ")
            .appendXmlAttribute("tagCode", node.tagCode)
            .appendXmlAttribute("index", node.index)
            .appendXmlAttributeSecured("id", node.elementId)
            .appendXmlAttributeSecured("ctid",  node.customId)
            .appendXmlAttributeSecured("name", node.name)
            .appendXmlAttribute("type", node.typeCode)
            .appendAttributeIfNotDefault("parentid", node.parentElementId)
            .append("/>")

        }
      }
      stringBuilder.append("</path>").toString()
    }
  }

  /**
   * Although defined after the methods, this is initialised when the object is first accessed,
   * before any apply call can run. It is a single shared instance read by both apply methods.
   */
  private val conversionHashMap = getConversionSessionEventsToXmlStringDictionary
}
