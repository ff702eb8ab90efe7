/*
 * Converts recorder user events into session-model events, one parse method per event type, each
 * building exactly one result object from one input. Most methods copy or rename fields. Key,
 * mouse and scroll events instead pick one of several result subtypes from a code field, and the
 * element parsers rebuild nested metadata and DOM paths through the shared convertPathData helper.
 * Since no method depends on another's output, callers may convert events in any order and from
 * any thread. Which parse method to use for a given input is left to the caller.
 */
package com.dalnorex.pipeline.wrmodel.parsers.model

import com.dalnorex.pipeline.wrmodel.analytics._
import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.events.OrientedLayout
import com.dalnorex.pipeline.wrmodel.userevents._

/**
 * Maps each recorder user event to its session-model counterpart. Every parser copies time and
 * activeTime unchanged into eventTime and activeEventTime, and the object holds no mutable state.
 */
object ModelParser extends ParserUtilities{



  /**
   * The simplest form of conversion: the result carries only the two timestamps. Most parsers
   * below add the type's own payload to this pair.
   */
  def parseBlurUserEvent(userEvent: BlurUserEvent): BlurSessionEvent =
    BlurSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime)

  /**
   * The checksum is passed through as received and is not recomputed or compared here.
   */
  def parseBCHKUserEvent(userEvent: BCHKUserEvent): BodyChecksumSessionEvent =
    BodyChecksumSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      checksum = userEvent.checksum)

  /**
   * start, end and length are copied independently, so no consistency check is made between them.
   * For example, start 3, end 7, length 9 is kept exactly as given.
   */
  def parseCaretUserEvent(userEvent: CaretUserEvent): CaretSessionEvent =
    CaretSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      start = userEvent.start,
      end = userEvent.end,
      length = userEvent.length)

  /**
   * controlState is expanded by KeyModifiersStateTypes.toSet, the same conversion
   * parseKeyUserEvent uses for key up and down.
   */
  def parseCharKeyUserEvent(userEvent: CharKeyUserEvent): CharKeySessionEvent = {

    // charCode and isCensored are passed through unchanged. Any censoring of the character is
    // therefore not applied by this method.
    CharKeySessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      charCode = userEvent.charCode,
      keyModifiersState = KeyModifiersStateTypes.toSet(userEvent.controlState),
      isCensored = userEvent.isCensored)
  }

  /**
   * Some rather than Option is used here, so a null elementId becomes Some(null), not None.
   */
  def parseControlChangedUserEvent(userEvent: ControlChangedUserEvent): ControlChangedSessionEvent =
    // index is copied as is, and only elementId is wrapped.
    ControlChangedSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      elementId = Some(userEvent.elementId),
      index = userEvent.index)

  /**
   * Only the stream identifier is carried over besides the timestamps.
   */
  def parseDataStreamExecUserEvent(userEvent: DataStreamExecUserEvent): DataStreamExecutionSessionEvent =
    DataStreamExecutionSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      streamId = userEvent.streamId)

  /**
   * Same shape as the data-stream execution parser, but the result type keeps JSON messages apart
   * from other stream executions.
   */
  def parseDataStreamJSONMessageUserEvent(userEvent: DataStreamJSONMessageUserEvent): DataStreamJsonExecutionSessionEvent =
    DataStreamJsonExecutionSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      streamId = userEvent.streamId)

  def parseDOMLoadUserEvent(userEvent: DOMLoadUserEvent): DOMLoadSessionEvent =
    // Positional arguments, so time must stay first and activeTime second to match the
    // constructor.
    DOMLoadSessionEvent(userEvent.time, userEvent.activeTime)

  def parseElementClickedUserEvent(userEvent: ElementClickedUserEvent): DOMElementClickedSessionEvent =
    // elementId is renamed to domElementId, the name the DOM session events share.
    DOMElementClickedSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)

  /**
   * childElements, elementDOMLocation, its PathData and dependantElementsChanges may each be null.
   * Each one is replaced by an empty collection or path, so a partially filled event still
   * converts instead of throwing.
   */
  def parseElementDOMPathChangedUserEvent(userEvent: ElementDOMPathChangedUserEvent): DOMElementPathChangedSessionEvent = {

    // Each child becomes one DOMElementMetadata in input order. A child with x 10, y 20, width
    // 100, height 40 yields GridPoint(10, 20) and GridSize(100, 40).
    val childDOMElementMetadataCollection =
      Option(userEvent.childElements).getOrElse(Nil).map(ce => DOMElementMetadata(ce.tagCode, GridPoint(ce.x, ce.y), GridSize(ce.width, ce.height), ce.childIndex))

    // A missing location gives Nil directly. A location whose PathData is null passes an empty
    // array to convertPathData, so neither case reaches a null dereference.
    val domElementPathItems = Option(userEvent.elementDOMLocation) match {
      // Option(...).isDefined is here just a non-null test on PathData.
      case Some(e) => convertPathData((if (Option(e.PathData).isDefined) e.PathData else Array.empty[ElementDOMPathItem]))
      case _ => Nil
    }
    // When no path items were found, the result is DOMElementPath(Nil) rather than a missing path.
    val domElementPath = DOMElementPath(domElementPathItems)

    // A dependant change with a null newPath or null PathData gets an empty path rather than being
    // dropped. The output keeps one entry, with its elementId, per input change.
    val dependedElementChanges: Traversable[DOMElementPathChange] =
      // A null dependantElementsChanges collection yields an empty traversable, so the result
      // field is never null.
      Option(userEvent.dependantElementsChanges).getOrElse(Nil).map (
        pathChange => DOMElementPathChange(
          pathChange.elementId,
          DOMElementPath(
            if (pathChange.newPath != null && pathChange.newPath.PathData != null) convertPathData(pathChange.newPath.PathData)
            else List.empty)
        )
      )

    // x, y, width and height here describe the element itself, separate from the per-child
    // geometry built above. Both first-declaration flags are copied unchanged.
    DOMElementPathChangedSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId,
      childDOMElementMetadataCollection = childDOMElementMetadataCollection,
      gridPoint = GridPoint(userEvent.x, userEvent.y),
      gridSize = GridSize(userEvent.width, userEvent.height),
      domElementPath = domElementPath,
      isFirstGridDeclaration = userEvent.isFirstGridDeclaration,
      isFirstPathDeclaration = userEvent.isFirstPathDeclaration,
      dependedElementsChanges = dependedElementChanges)
  }

  /**
   * Same null handling as parseElementDOMPathChangedUserEvent, without the dependant-element
   * changes. The three element parsers repeat this block, so a change to one should be made in all
   * three.
   */
  def parseElementPositionUserEvent(userEvent: ElementPositionUserEvent): DOMElementPositionSessionEvent = {
    // Same child mapping as in the path-changed parser: order is preserved and null becomes Nil.
    val childDOMElementMetadataCollection =
      Option(userEvent.childElements).getOrElse(Nil).map(ce => DOMElementMetadata(ce.tagCode, GridPoint(ce.x, ce.y), GridSize(ce.width, ce.height), ce.childIndex))

    // A null location or null PathData both end as an empty path item list.
    val domElementPathItems = Option(userEvent.elementDOMLocation) match {
      case Some(e) => convertPathData((if (Option(e.PathData).isDefined) e.PathData else Array.empty[ElementDOMPathItem]))
      case _ => Nil
    }
    val domElementPath = DOMElementPath(domElementPathItems)

    // Unlike the path-changed result, this event has no dependedElementsChanges argument.
    DOMElementPositionSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId,
      childDOMElementMetadataCollection = childDOMElementMetadataCollection,
      gridPoint = GridPoint(userEvent.x, userEvent.y),
      gridSize = GridSize(userEvent.width, userEvent.height),
      domElementPath = domElementPath,
      isFirstGridDeclaration = userEvent.isFirstGridDeclaration,
      isFirstPathDeclaration = userEvent.isFirstPathDeclaration)
  }

  /**
   * Identical to parseElementPositionUserEvent apart from the result type.
   */
  def parseElementPositionChangedUserEvent(userEvent: ElementPositionChangedUserEvent): DOMElementPositionChangedSessionEvent = {
    // Child metadata is built the same way as in the position parser.
    val childDOMElementMetadataCollection =
      Option(userEvent.childElements).getOrElse(Nil).map(ce => DOMElementMetadata(ce.tagCode, GridPoint(ce.x, ce.y), GridSize(ce.width, ce.height), ce.childIndex))

    // Null location handling matches the other two element parsers.
    val domElementPathItems = Option(userEvent.elementDOMLocation) match {
      case Some(e) => convertPathData((if (Option(e.PathData).isDefined) e.PathData else Array.empty[ElementDOMPathItem]))
      case _ => Nil
    }
    val domElementPath = DOMElementPath(domElementPathItems)

    // Fields match the position parser one for one.
    DOMElementPositionChangedSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId,
      childDOMElementMetadataCollection = childDOMElementMetadataCollection,
      gridPoint = GridPoint(userEvent.x, userEvent.y),
      gridSize = GridSize(userEvent.width, userEvent.height),
      domElementPath = domElementPath,
      isFirstGridDeclaration = userEvent.isFirstGridDeclaration,
      isFirstPathDeclaration = userEvent.isFirstPathDeclaration)
  }

  /**
   * Right clicks carry only the element identifier, like plain clicks.
   */
  def parseElementRightClickedUserEvent(userEvent: ElementRightClickedUserEvent): DOMElementRightClickedSessionEvent =
    DOMElementRightClickedSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * The input's line field is renamed lineNumber. message and url are copied as received.
   */
  def parseErrorUserEvent(userEvent: ErrorUserEvent): ErrorSessionEvent =
    ErrorSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      message = userEvent.message,
      url = userEvent.url,
      lineNumber = userEvent.line)
  /**
   * The code field becomes executionCode, and the timestamps are passed by name.
   */
  def parseExecUserEvent(userEvent: ExecUserEvent): ExecutionSessionEvent =
    new ExecutionSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      executionCode = userEvent.code)

  /**
   * fetchFrom and location are copied unchanged.
   */
  def parseFetchFromUserEvent(userEvent: FetchFromUserEvent): FetchSessionEvent =
    FetchSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      fetchFrom = userEvent.fetchFrom,
      location = userEvent.location)
  /**
   * Positional arguments: fieldName must precede fieldValue to match the constructor order.
   */
  def parseFieldUserEvent(userEvent: FieldUserEvent): FieldSessionEvent =
    FieldSessionEvent(userEvent.time, userEvent.activeTime, userEvent.fieldName, userEvent.fieldValue)
  /**
   * elementId is renamed domElementId, as in the other DOM events.
   */
  def parseFocusUserEvent(userEvent: FocusUserEvent): DOMFocusSessionEvent =
    DOMFocusSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * Mirrors the body checksum parser, with a separate result type for the HTML checksum.
   */
  def parseHCHKUserEvent(userEvent: HCHKUserEvent): HtmlChecksumSessionEvent =
    HtmlChecksumSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      checksum = userEvent.checksum)
  /**
   * orientedLayout and pageViewCounters are dereferenced with no null guard, unlike the element
   * parsers. Both must be present, or this throws NullPointerException instead of falling back to
   * defaults.
   */
  def parseInitUserEvent(userEvent: InitUserEvent): InitializationSessionEvent = {

    // The layout is rebuilt field by field into the session-model OrientedLayout. Because named
    // arguments are used, the argument order does not matter.
    val orientedLayout = OrientedLayout(orientation = userEvent.orientedLayout.orientation,
      layoutViewportWidth =  userEvent.orientedLayout.layoutViewportWidth,
      layoutViewportHeight = userEvent.orientedLayout.layoutViewportHeight)
    // Each size is built width first, then height, following GridSize's argument order.
    val screenSize = GridSize(userEvent.screenWidth, userEvent.screenHeight)
    // The window position keeps left and top as separate named fields rather than a GridPoint.
    val gridBrowserLocation = GridBrowserLocation(left = userEvent.browserWindowLeft, top = userEvent.browserWindowTop)
    val browserDimensions = GridSize(userEvent.browserWidth, userEvent.browserHeight)
    val clientDimensions = GridSize(userEvent.clientWidth, userEvent.clientHeight)
    // All four counters are copied by name into the session-model PageViewCounters.
    val pageViewCounters: PageViewCounters = PageViewCounters(global = userEvent.pageViewCounters.global,
      attempted = userEvent.pageViewCounters.attempted,
      checked = userEvent.pageViewCounters.checked,
      recorded = userEvent.pageViewCounters.recorded)

    InitializationSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      navigator = userEvent.navigator,
      platform = userEvent.platform,
      screenSize = screenSize,
      browserWindow = gridBrowserLocation,
      browser = browserDimensions,
      client = clientDimensions,
      screenDepth = userEvent.screenDepth,
      initializationTime = userEvent.initTime,
      clientTimeZone = userEvent.timeZone.toDouble,
      isMobile = userEvent.isMobile,
      eventMask = userEvent.eventMask,
      cookieFlag = userEvent.cookieFlag,
      language = userEvent.language,
      uId1 = userEvent.UID1,
      uId2 = userEvent.UID2,
      recordingVersionMajor = userEvent.recorderVersionMajor,
      recordingVersionMinor = userEvent.recorderVersionMinor,
      historyLength = userEvent.historyLength,
      isClassifiedInThisSession = userEvent.isClassifiedInThisSession,
      orientedLayout = orientedLayout,
      devicePixelRatio = userEvent.devicePixelRatio,
      pageViewCounters = pageViewCounters)
  }

  /**
   * Positional arguments: jsonText is passed as the third constructor parameter.
   */
  def parseJSONMessageUserEvent(userEvent: JSONMessageUserEvent): JsonMessageSessionEvent =
    JsonMessageSessionEvent(userEvent.time, userEvent.activeTime, userEvent.jsonText)
  /**
   * eventType 1 becomes KeyUp. Every other value, including unexpected ones, becomes KeyDown, so
   * no key event is rejected here.
   */
  def parseKeyUserEvent(userEvent: KeyUserEvent): KeySessionEventBase = userEvent.eventType match{
    // The modifier bits go through KeyModifiersStateTypes.toSet, and the input field censored is
    // renamed isCensored.
    case KeyUserEvent_KeyEvents.Up =>
      KeyUpSessionEvent(eventTime = userEvent.time,
        activeEventTime = userEvent.activeTime,
        keyModifierState = KeyModifiersStateTypes.toSet(userEvent.controlState),
        keyCode = userEvent.keyCode,
        isCensored = userEvent.censored)
    // Builds its fields exactly like the Up branch, so a change to one branch should be made in
    // both.
    case _ =>
      KeyDownSessionEvent(eventTime = userEvent.time,
        activeEventTime = userEvent.activeTime,
        keyModifierState = KeyModifiersStateTypes.toSet(userEvent.controlState),
        keyCode = userEvent.keyCode,
        isCensored = userEvent.censored)
  }
  /**
   * The input url becomes linkUrl, next to the element identifier.
   */
  def parseLinkUserEvent(userEvent: LinkUserEvent): DOMLinkElementSessionEvent =
    DOMLinkElementSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId, linkUrl = userEvent.url)
  /**
   * orientedLayout must be non-null here too, because its fields are read directly.
   */
  def parseLoadUserEvent(userEvent: LoadUserEvent): LoadSessionEvent = {

    // browser, client and document sizes are three separate width-height pairs from the event.
    val browserSize = GridSize(userEvent.browserWidth, userEvent.browserHeight)
    val clientSize = GridSize(userEvent.clientWidth, userEvent.clientHeight)
    val documentSize = GridSize(userEvent.documentWidth, userEvent.documentHeight)
    // The layout is rebuilt with named arguments, the same way as in the init parser.
    val orientedLayout = OrientedLayout(layoutViewportWidth = userEvent.orientedLayout.layoutViewportWidth,
      layoutViewportHeight = userEvent.orientedLayout.layoutViewportHeight,
      orientation =  userEvent.orientedLayout.orientation)

    // Only sizes and layout are carried. This event has no scroll or position data.
    LoadSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      browser = browserSize,
      client =  clientSize,
      document = documentSize,
      orientedLayout = orientedLayout)
  }
  /**
   * Positional arguments: location is the third constructor parameter.
   */
  def parseLocationUploadUserEvent(userEvent: LocationUploadUserEvent): LocationUploadSessionEvent =
    LocationUploadSessionEvent(userEvent.time, userEvent.activeTime, userEvent.location)
  /**
   * Same shape as the location-upload parser, with a different result type.
   */
  def parseLocationUserEvent(userEvent: LocationUserEvent): LocationSessionEvent =
    LocationSessionEvent(userEvent.time, userEvent.activeTime, userEvent.location)
  /**
   * Carries only the timestamps, unlike mouse over, which also records the element.
   */
  def parseMouseOutUserEvent(userEvent: MouseOutUserEvent): MouseOutSessionEvent =
    MouseOutSessionEvent(userEvent.time, userEvent.activeTime)
  /**
   * elementId becomes domElementId.
   */
  def parseMouseOverUserEvent(userEvent: MouseOverUserEvent): MouseOverSessionEvent =
    MouseOverSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * eventType 1 is a move and 2 a button release. Any other value falls through to MouseDown. All
   * three branches build the point and the button and key states the same way.
   */
  def parseMouseUserEvent(userEvent: MouseUserEvent): MouseExtendedSessionEventBase = userEvent.eventType match{
    // buttonsState and keyState are each converted through their own type's apply, so the session
    // event holds typed states instead of raw values.
    case MouseUserEvent_MouseEvents.MouseMove =>
      MouseMoveSessionEvent(eventTime = userEvent.time,
        activeEventTime = userEvent.activeTime,
        point = GridPoint(userEvent.x,userEvent.y),
        mouseButtonStateType = MouseButtonStateTypes.apply(userEvent.buttonsState),
        mouseKeyStateType = MouseKeyStateTypes.apply(userEvent.keyState))
    // Builds its fields exactly like the move branch. Only the result type differs.
    case MouseUserEvent_MouseEvents.MouseUp =>
      MouseUpSessionEvent(eventTime = userEvent.time,
        activeEventTime = userEvent.activeTime,
        point = GridPoint(userEvent.x,userEvent.y),
        mouseButtonStateType = MouseButtonStateTypes.apply(userEvent.buttonsState),
        mouseKeyStateType = MouseKeyStateTypes.apply(userEvent.keyState))
    // The default branch is the one that receives any unrecognised eventType.
    case _ =>
      MouseDownSessionEvent(eventTime = userEvent.time,
        activeEventTime = userEvent.activeTime,
        point = GridPoint(userEvent.x,userEvent.y),
        mouseButtonStateType = MouseButtonStateTypes.apply(userEvent.buttonsState),
        mouseKeyStateType = MouseKeyStateTypes.apply(userEvent.keyState))
  }
  /**
   * content is passed positionally as the third argument.
   */
  def parseNoteUserEvent(userEvent: NoteUserEvent): NoteSessionEvent =
    NoteSessionEvent(userEvent.time, userEvent.activeTime, userEvent.content)
  /**
   * orientation is copied without conversion.
   */
  def parseOrientationChangeUserEvent(userEvent: OrientationChangeUserEvent): OrientationChangeSessionEvent =
    OrientationChangeSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      orientation = userEvent.orientation)
  /**
   * A ping carries only its timestamps.
   */
  def parsePingUserEvent(userEvent: PingUserEvent): PingSessionEvent =
    PingSessionEvent(userEvent.time, userEvent.activeTime)
  /**
   * The referrer value is passed through as received.
   */
  def parseReferrerUserEvent(userEvent: ReferrerUserEvent): ReferrerSessionEvent =
    ReferrerSessionEvent(userEvent.time, userEvent.activeTime, userEvent.referrer)
  /**
   * elementId becomes domElementId.
   */
  def parseResetUserEvent(userEvent: ResetUserEvent): DOMResetSessionEvent =
    DOMResetSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * The event's width and height become the browser size. Client size comes from the separate
   * clientWidth and clientHeight fields.
   */
  def parseResizeUserEvent(userEvent: ResizeUserEvent): ResizeSessionEvent = {
    val browserSize = GridSize(userEvent.width, userEvent.height)

    val clientDimensions = GridSize(userEvent.clientWidth, userEvent.clientHeight)
    // Each scroll dimension is wrapped in Option[Int] before being placed in ScrollSize.
    val scrollSize = ScrollSize(Option[Int](userEvent.scrollWidth), Option[Int](userEvent.scrollHeight))
    // orientedLayout is read without a null check, as in the load and init parsers.
    val orientedLayout = OrientedLayout(layoutViewportWidth = userEvent.orientedLayout.layoutViewportWidth,
      layoutViewportHeight = userEvent.orientedLayout.layoutViewportHeight,
      orientation = userEvent.orientedLayout.orientation)

    // The result groups browser, client, scroll and layout. There is no document size here, unlike
    // the load event.
    ResizeSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      browser = browserSize,
      client = clientDimensions,
      scroll = scrollSize,
      orientedLayout = orientedLayout)
  }
  /**
   * Only direction 1 is horizontal. Any other value, not just one specific code, is treated as
   * vertical scrolling.
   */
  def parseScrollUserEvent(userEvent: ScrollUserEvent): ScrollSessionEventBase = userEvent.direction match{
    // The horizontal and vertical results both take the distance unchanged, so only the result
    // type records the direction.
    case ScrollUserEvent_ScrollingDirection.X =>
      ScrollHorizontalSessionEvent(userEvent.time, userEvent.activeTime, userEvent.scrollingDistance)
    // The default branch is the one that receives every direction other than X.
    case _ =>
      ScrollVerticalSessionEvent(userEvent.time, userEvent.activeTime, userEvent.scrollingDistance)
  }
  /**
   * Start carries only the timestamps.
   */
  def parseStartUserEvent(userEvent: StartUserEvent): StartSessionEvent =
    StartSessionEvent(userEvent.time, userEvent.activeTime)
  /**
   * ExitPause is passed positionally as the third argument.
   */
  def parseStopUserEvent(userEvent: StopUserEvent): StopSessionEvent =
    StopSessionEvent(userEvent.time, userEvent.activeTime, userEvent.ExitPause)

  /**
   * The input's id field becomes streamId. size is copied unchanged.
   */
  def parseStreamDeclarationUserEvent(userEvent: StreamDeclarationUserEvent): StreamDeclarationSessionEvent =
    StreamDeclarationSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      streamId = userEvent.id,
      size = userEvent.size)
  /**
   * messageId is copied together with streamId, so the end can be related to a start carrying the
   * same pair.
   */
  def parseStreamMessageEndUserEvent(userEvent: StreamMessageEndUserEvent): StreamMessageEndSessionEvent =
    StreamMessageEndSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      streamId = userEvent.streamId,
      messageId = userEvent.messageId)
  /**
   * Same fields as the message-end parser, with a different result type.
   */
  def parseStreamMessageStartUserEvent(userEvent: StreamMessageStartUserEvent): StreamMessageStartSessionEvent =
    StreamMessageStartSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      streamId = userEvent.streamId,
      messageId = userEvent.messageId)
  /**
   * The submit family shares one shape: timestamps plus elementId renamed to domElementId.
   */
  def parseSubmitAbortedUserEvent(userEvent: SubmitAbortedUserEvent): SubmitAbortSessionEvent =
    SubmitAbortSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * Same shape as the aborted submit.
   */
  def parseSubmitEndUserEvent(userEvent: SubmitEndUserEvent): SubmitEndSessionEvent=
    SubmitEndSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * Same shape, producing a SubmitFailureSessionEvent.
   */
  def parseSubmitFailUserEvent(userEvent: SubmitFailUserEvent): SubmitFailureSessionEvent =
    SubmitFailureSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * Same shape, producing a SubmitSentSessionEvent.
   */
  def parseSubmitSentUserEvent(userEvent: SubmitSentUserEvent): SubmitSentSessionEvent =
    SubmitSentSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * Same shape, producing a SubmitSuccessSessionEvent.
   */
  def parseSubmitSuccessUserEvent(userEvent: SubmitSuccessUserEvent): SubmitSuccessSessionEvent =
    SubmitSuccessSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId)
  /**
   * The only submit parser that also carries a url.
   */
  def parseSubmitUserEvent(userEvent: SubmitUserEvent): SubmitSessionEvent=
    SubmitSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId,
      url = userEvent.url)
  /**
   * content is passed positionally, as in the note parser.
   */
  def parseTagUserEvent(userEvent: TagUserEvent): TagSessionEvent =
    TagSessionEvent(userEvent.time, userEvent.activeTime, userEvent.content)
  /**
   * ExitPause is passed positionally, as in stop and unload.
   */
  def parseTerminateUserEvent(userEvent: TerminateUserEvent): TerminateSessionEvent =
    TerminateSessionEvent(userEvent.time, userEvent.activeTime, userEvent.ExitPause)
  /**
   * Touch position becomes a GridPoint. touchId and touchCount are copied unchanged.
   */
  def parseTouchStartUserEvent(userEvent: TouchStartUserEvent): TouchStartSessionEvent =
    TouchStartSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      domElementId = userEvent.elementId,
      touchId = userEvent.touchId,
      touchCount = userEvent.touchCount,
      gridPoint = GridPoint(userEvent.x,userEvent.y))
  /**
   * Same three arguments as the stop and terminate parsers.
   */
  def parseUnloadUserEvent(userEvent: UnloadUserEvent): UnloadSessionEvent =
    UnloadSessionEvent(userEvent.time, userEvent.activeTime, userEvent.ExitPause)
  /**
   * streamId is the third positional argument.
   */
  def parseUploadStreamUserEvent(userEvent: UploadStreamUserEvent): UploadStreamSessionEvent =
    UploadStreamSessionEvent(userEvent.time, userEvent.activeTime, userEvent.streamId)
  /**
   * The input's Count field is passed positionally as the third argument.
   */
  def parseUploadUserEvent(userEvent: UploadUserEvent): UploadSessionEvent =
    UploadSessionEvent(userEvent.time, userEvent.activeTime, userEvent.Count)

  /**
   * XHRFetchData.FetchURL.AbsoluteUri is read as a chain with no null guard. The fetch data and
   * its URL must both be present, or conversion throws.
   */
  def parseXHRDoneUserEvent(userEvent: XHRDoneUserEvent): XmlHttpRequestDoneSessionEvent =
    // XHRID becomes xmlHttpRequestId, Status becomes statusCode, and the fetch data is flattened
    // to the absolute URI plus the rewrite-rules flag.
    XmlHttpRequestDoneSessionEvent(eventTime = userEvent.time,
      activeEventTime = userEvent.activeTime,
      streamId = userEvent.streamId,
      xmlHttpRequestId = userEvent.XHRID,
      statusCode = userEvent.Status,
      statusText = userEvent.StatusText,
      xmlHttpRequestFetchData = XmlHttpRequestFetchData(fetchUrl = userEvent.XHRFetchData.FetchURL.AbsoluteUri,
        isApplyRewriteRulesInFetcher = userEvent.XHRFetchData.ApplyRewriteRulesInFetcher))
  /**
   * Positional arguments: the order XHRID, URL, Method must match the constructor.
   */
  def parseXHROpenUserEvent(userEvent: XHROpenUserEvent): XmlHttpRequestOpenSessionEvent =
    XmlHttpRequestOpenSessionEvent(userEvent.time,
      userEvent.activeTime,
      userEvent.XHRID,
      userEvent.URL,
      userEvent.Method)
  /**
   * ReadyState is copied as received, with no check on its value.
   */
  def parseXHRStateUserEvent(userEvent: XHRStateUserEvent): XmlHttpRequestStateSessionEvent =
    XmlHttpRequestStateSessionEvent(userEvent.time,
      userEvent.activeTime,
      userEvent.XHRID,
      userEvent.ReadyState)
}
