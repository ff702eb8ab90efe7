/*
 * Holds one record of recording attributes as a mutable bag of typed values, with no behaviour
 * beyond storing and returning them. Each value lives in a private var and is exposed through a
 * Scala getter and an `_=` setter pair, so callers can write `attrs.ip = x` and read `attrs.ip`.
 * Some numeric and Boolean values also have a separate Boolean `...Specified` flag, with its own
 * getter and setter independent of the value's pair. That flag lets a consumer tell an explicit
 * zero or false from a value never set. No setter validates, converts or synchronizes, so an
 * instance carries whatever its writers last assigned.
 */
package com.dalnorex.pipeline.wrmodel.schema

/**
 * Built with no arguments and filled in afterwards through setters. Every field starts at its type
 * default (null, 0, 0.0 or false), so a fresh instance reads as empty rather than failing. Nothing
 * here synchronizes access, so writes to one instance from several threads must be coordinated by
 * callers.
 */
class RecordingAttributesType {

  /**
   * String fields start as null, and no getter substitutes a default. Code reading ip, location,
   * referrer or any other string must therefore handle null for a value a writer never assigned.
   */
  private var ipField: String = null
  private var userAgentField: String = null
  private var contentSourceField: String = null
  private var fetchFromField: String = null
  private var locationField: String = null
  /**
   * Numeric fields without a Specified companion, such as tField, start at zero and cannot show
   * whether they were set. A reader seeing 0 cannot tell an unset value from one deliberately set
   * to zero.
   */
  private var tField: Long = 0L
  private var navigatorField: String = null
  private var platformField: String = null
  /**
   * scrw and scrh are Long while scrx and scry below are Int, so copying between them needs an
   * explicit conversion. Long to Int via toInt keeps only the low 32 bits, so 3000000000L.toInt
   * gives -1294967296.
   */
  private var scrwField: Long = 0L
  private var scrhField: Long = 0L
  private var scrxField: Int = 0
  private var scryField: Int = 0
  private var scrDepthField: Int = 0
  /**
   * Double fields default to 0.0, and any NaN or infinity a writer assigns is stored and returned
   * unchanged.
   */
  private var itimeField: Double = 0.0
  private var timeZoneField: String = null
  private var wField: Int = 0
  private var hField: Int = 0
  private var cwField: Int = 0
  private var chField: Int = 0
  private var eventMaskField: Long = 0L
  private var cookieFlagField: String = null
  private var languageCodeField: String = null
  private var uidField: Long = 0L
  private var uid2Field: Long = 0L
  private var referrerField: String = null
  private var swField: Int = 0
  /**
   * This is the first value-and-flag pair. swFieldSpecified starts false and changes only through
   * swSpecified_=, never as a side effect of assigning swField.
   */
  private var swFieldSpecified: Boolean = false
  private var shField: Int = 0
  private var shFieldSpecified: Boolean = false
  private var countryField: String = null
  private var countryCodeField: String = null
  private var webPageHashField: String = null
  private var pageContentSizeField: Int = 0
  private var pageContentSizeFieldSpecified: Boolean = false
  private var versionField: String = null
  private var lengthField: Long = 0L
  private var activeTimeField: Long = 0L
  private var rtimeField: Double = 0.0
  /**
   * errorCount, messageCount and messagesSize are Int with no flag and no bounds. A writer adding
   * to them past 2147483647 wraps to a negative number without any error.
   */
  private var errorCountField: Int = 0
  private var messageCountField: Int = 0
  private var messagesSizeField: Int = 0
  private var pidField: Int = 0
  private var sidField: Long = 0L
  private var recorderVersionMajorField: Int = 0
  private var recorderVersionMajorFieldSpecified: Boolean = false
  private var recorderVersionMinorField: Int = 0
  private var recorderVersionMinorFieldSpecified: Boolean = false
  private var historyLengthField: Int = 0
  private var historyLengthFieldSpecified: Boolean = false
  private var originalLocationField: String = null
  private var isClassifiedInThisSessionField: Boolean = false
  /**
   * A Boolean guarded by its own Boolean flag gives three readable states: flag false (not
   * provided), flag true with value false, and flag true with value true. The value field alone
   * starts false and so cannot express the first state.
   */
  private var isClassifiedInThisSessionFieldSpecified: Boolean = false
  private var lwField: Int = 0
  private var lwFieldSpecified: Boolean = false
  private var lhField: Int = 0
  private var lhFieldSpecified: Boolean = false
  private var orientationField: Int = 0
  private var orientationFieldSpecified: Boolean = false
  private var isRecorderMobileField: Boolean = false
  private var isRecorderMobileFieldSpecified: Boolean = false
  private var tapCountField: Int = 0
  private var exposureField: Int = 0
  private var exposureFieldSpecified: Boolean = false
  private var deviceTypeField: Int = 0
  private var deviceTypeFieldSpecified: Boolean = false
  private var operatingSystemField: String = null
  private var deviceField: String = null
  /**
   * Stored as Short, range -32768 to 32767. An Int source must be narrowed with toShort before
   * assignment, which wraps rather than clamps, so 40000.toShort gives -25536.
   */
  private var physicalDisplayWidthField: Short = 0
  private var physicalDisplayWidthFieldSpecified: Boolean = false
  private var physicalDisplayHeightField: Short = 0
  private var physicalDisplayHeightFieldSpecified: Boolean = false
  /**
   * The Float default 0.0f looks the same as an explicit 0.0f, so devicePixelRatioFieldSpecified
   * is what marks a real reading.
   */
  private var devicePixelRatioField: Float = 0.0f
  private var devicePixelRatioFieldSpecified: Boolean = false
  /**
   * Each of the four pageview counters is a Long paired with its own flag. Because the flags are
   * independent, any subset may be marked present while the others keep value 0 and flag false.
   */
  private var globalPageviewCounterField: Long = 0L
  private var globalPageviewCounterFieldSpecified: Boolean = false
  private var attemptedPageviewCounterField: Long = 0L
  private var attemptedPageviewCounterFieldSpecified: Boolean = false
  private var checkedPageviewCounterField: Long = 0L
  private var checkedPageviewCounterFieldSpecified: Boolean = false
  private var recordedPageviewCounterField: Long = 0L
  private var recordedPageviewCounterFieldSpecified: Boolean = false
  private var clicksOnLinkLikeElementsField: Int = 0
  private var clicksOnLinkLikeElementsFieldSpecified: Boolean = false
  private var clicksOnNonLinkLikeElementsField: Int = 0
  private var clicksOnNonLinkLikeElementsFieldSpecified: Boolean = false
  private var clicksBelowFoldField: Int = 0
  private var clicksBelowFoldFieldSpecified: Boolean = false
  private var timeToFirstClickField: Int = 0
  private var timeToFirstClickFieldSpecified: Boolean = false

  def ip: String = ipField
  /**
   * Setters assign the argument as is, including null or empty strings, and return Unit. The `_=`
   * suffix is what lets Scala accept `attrs.ip = v` as a call to this method.
   */
  def ip_=(value: String): Unit = { ipField = value }

  def userAgent: String = userAgentField
  def userAgent_=(value: String): Unit = { userAgentField = value }

  def contentSource: String = contentSourceField
  def contentSource_=(value: String): Unit = { contentSourceField = value }

  def fetchFrom: String = fetchFromField
  def fetchFrom_=(value: String): Unit = { fetchFromField = value }

  def location: String = locationField
  def location_=(value: String): Unit = { locationField = value }

  def t: Long = tField
  def t_=(value: Long): Unit = { tField = value }

  def navigator: String = navigatorField
  def navigator_=(value: String): Unit = { navigatorField = value }

  def platform: String = platformField
  def platform_=(value: String): Unit = { platformField = value }

  def scrw: Long = scrwField
  def scrw_=(value: Long): Unit = { scrwField = value }

  def scrh: Long = scrhField
  def scrh_=(value: Long): Unit = { scrhField = value }

  def scrx: Int = scrxField
  def scrx_=(value: Int): Unit = { scrxField = value }

  def scry: Int = scryField
  def scry_=(value: Int): Unit = { scryField = value }

  def scrDepth: Int = scrDepthField
  def scrDepth_=(value: Int): Unit = { scrDepthField = value }

  def itime: Double = itimeField
  def itime_=(value: Double): Unit = { itimeField = value }

  def timeZone: String = timeZoneField
  def timeZone_=(value: String): Unit = { timeZoneField = value }

  def w: Int = wField
  def w_=(value: Int): Unit = { wField = value }

  def h: Int = hField
  def h_=(value: Int): Unit = { hField = value }

  def cw: Int = cwField
  def cw_=(value: Int): Unit = { cwField = value }

  def ch: Int = chField
  def ch_=(value: Int): Unit = { chField = value }

  def eventMask: Long = eventMaskField
  def eventMask_=(value: Long): Unit = { eventMaskField = value }

  def cookieFlag: String = cookieFlagField
  def cookieFlag_=(value: String): Unit = { cookieFlagField = value }

  def languageCode: String = languageCodeField
  def languageCode_=(value: String): Unit = { languageCodeField = value }

  def uid: Long = uidField
  def uid_=(value: Long): Unit = { uidField = value }

  def uid2: Long = uid2Field
  def uid2_=(value: Long): Unit = { uid2Field = value }

  def referrer: String = referrerField
  def referrer_=(value: String): Unit = { referrerField = value }

  def sw: Int = swField
  /**
   * Assigning sw leaves swSpecified untouched. After `a.sw = 0` on a new instance, swSpecified is
   * still false, so a writer that wants the value counted must also call `a.swSpecified = true`.
   */
  def sw_=(value: Int): Unit = { swField = value }

  def swSpecified: Boolean = swFieldSpecified
  def swSpecified_=(value: Boolean): Unit = { swFieldSpecified = value }

  def sh: Int = shField
  def sh_=(value: Int): Unit = { shField = value }

  def shSpecified: Boolean = shFieldSpecified
  def shSpecified_=(value: Boolean): Unit = { shFieldSpecified = value }

  def country: String = countryField
  def country_=(value: String): Unit = { countryField = value }

  def countryCode: String = countryCodeField
  def countryCode_=(value: String): Unit = { countryCodeField = value }

  def webPageHash: String = webPageHashField
  def webPageHash_=(value: String): Unit = { webPageHashField = value }

  def pageContentSize: Int = pageContentSizeField
  def pageContentSize_=(value: Int): Unit = { pageContentSizeField = value }

  def pageContentSizeSpecified: Boolean = pageContentSizeFieldSpecified
  /**
   * The flag can be set true without ever assigning pageContentSize, and readers then get 0 marked
   * as present. Nothing here ties the two together.
   */
  def pageContentSizeSpecified_=(value: Boolean): Unit = { pageContentSizeFieldSpecified = value }

  def version: String = versionField
  def version_=(value: String): Unit = { versionField = value }

  /**
   * Returns the stored Long field. It is not computed from any other member, even though it shares
   * its name with common collection length methods.
   */
  def length: Long = lengthField
  def length_=(value: Long): Unit = { lengthField = value }

  def activeTime: Long = activeTimeField
  def activeTime_=(value: Long): Unit = { activeTimeField = value }

  def rtime: Double = rtimeField
  def rtime_=(value: Double): Unit = { rtimeField = value }

  def errorCount: Int = errorCountField
  def errorCount_=(value: Int): Unit = { errorCountField = value }

  def messageCount: Int = messageCountField
  def messageCount_=(value: Int): Unit = { messageCountField = value }

  def messagesSize: Int = messagesSizeField
  def messagesSize_=(value: Int): Unit = { messagesSizeField = value }

  def pid: Int = pidField
  def pid_=(value: Int): Unit = { pidField = value }

  def sid: Long = sidField
  def sid_=(value: Long): Unit = { sidField = value }

  def recorderVersionMajor: Int = recorderVersionMajorField
  def recorderVersionMajor_=(value: Int): Unit = { recorderVersionMajorField = value }

  def recorderVersionMajorSpecified: Boolean = recorderVersionMajorFieldSpecified
  /**
   * Major and minor each carry their own flag, so a record may mark one present and not the other.
   * A reader combining them should check both flags.
   */
  def recorderVersionMajorSpecified_=(value: Boolean): Unit = { recorderVersionMajorFieldSpecified = value }

  def recorderVersionMinor: Int = recorderVersionMinorField
  def recorderVersionMinor_=(value: Int): Unit = { recorderVersionMinorField = value }

  def recorderVersionMinorSpecified: Boolean = recorderVersionMinorFieldSpecified
  def recorderVersionMinorSpecified_=(value: Boolean): Unit = { recorderVersionMinorFieldSpecified = value }

  def historyLength: Int = historyLengthField
  def historyLength_=(value: Int): Unit = { historyLengthField = value }

  def historyLengthSpecified: Boolean = historyLengthFieldSpecified
  def historyLengthSpecified_=(value: Boolean): Unit = { historyLengthFieldSpecified = value }

  def originalLocation: String = originalLocationField
  def originalLocation_=(value: String): Unit = { originalLocationField = value }

  def isClassifiedInThisSession: Boolean = isClassifiedInThisSessionField
  /**
   * This sets only the value. The matching Specified flag below must also be set for the value to
   * read as provided.
   */
  def isClassifiedInThisSession_=(value: Boolean): Unit = { isClassifiedInThisSessionField = value }

  def isClassifiedInThisSessionSpecified: Boolean = isClassifiedInThisSessionFieldSpecified
  def isClassifiedInThisSessionSpecified_=(value: Boolean): Unit = { isClassifiedInThisSessionFieldSpecified = value }

  def lw: Int = lwField
  def lw_=(value: Int): Unit = { lwField = value }

  def lwSpecified: Boolean = lwFieldSpecified
  def lwSpecified_=(value: Boolean): Unit = { lwFieldSpecified = value }

  def lh: Int = lhField
  def lh_=(value: Int): Unit = { lhField = value }

  def lhSpecified: Boolean = lhFieldSpecified
  def lhSpecified_=(value: Boolean): Unit = { lhFieldSpecified = value }

  def orientation: Int = orientationField
  def orientation_=(value: Int): Unit = { orientationField = value }

  def orientationSpecified: Boolean = orientationFieldSpecified
  def orientationSpecified_=(value: Boolean): Unit = { orientationFieldSpecified = value }

  def isRecorderMobile: Boolean = isRecorderMobileField
  def isRecorderMobile_=(value: Boolean): Unit = { isRecorderMobileField = value }

  def isRecorderMobileSpecified: Boolean = isRecorderMobileFieldSpecified
  def isRecorderMobileSpecified_=(value: Boolean): Unit = { isRecorderMobileFieldSpecified = value }

  /**
   * tapCount has no Specified flag, unlike the click counts further down, so its zero default
   * reads the same as a recorded zero.
   */
  def tapCount: Int = tapCountField
  def tapCount_=(value: Int): Unit = { tapCountField = value }

  def exposure: Int = exposureField
  def exposure_=(value: Int): Unit = { exposureField = value }

  def exposureSpecified: Boolean = exposureFieldSpecified
  def exposureSpecified_=(value: Boolean): Unit = { exposureFieldSpecified = value }

  def deviceType: Int = deviceTypeField
  def deviceType_=(value: Int): Unit = { deviceTypeField = value }

  def deviceTypeSpecified: Boolean = deviceTypeFieldSpecified
  def deviceTypeSpecified_=(value: Boolean): Unit = { deviceTypeFieldSpecified = value }

  def operatingSystem: String = operatingSystemField
  def operatingSystem_=(value: String): Unit = { operatingSystemField = value }

  def device: String = deviceField
  def device_=(value: String): Unit = { deviceField = value }

  def physicalDisplayWidth: Short = physicalDisplayWidthField
  def physicalDisplayWidth_=(value: Short): Unit = { physicalDisplayWidthField = value }

  def physicalDisplayWidthSpecified: Boolean = physicalDisplayWidthFieldSpecified
  def physicalDisplayWidthSpecified_=(value: Boolean): Unit = { physicalDisplayWidthFieldSpecified = value }

  def physicalDisplayHeight: Short = physicalDisplayHeightField
  /**
   * Like the width setter, this takes a Short, so callers holding Int dimensions must narrow first
   * and accept the wrap shown above.
   */
  def physicalDisplayHeight_=(value: Short): Unit = { physicalDisplayHeightField = value }

  def physicalDisplayHeightSpecified: Boolean = physicalDisplayHeightFieldSpecified
  def physicalDisplayHeightSpecified_=(value: Boolean): Unit = { physicalDisplayHeightFieldSpecified = value }

  def devicePixelRatio: Float = devicePixelRatioField
  def devicePixelRatio_=(value: Float): Unit = { devicePixelRatioField = value }

  def devicePixelRatioSpecified: Boolean = devicePixelRatioFieldSpecified
  def devicePixelRatioSpecified_=(value: Boolean): Unit = { devicePixelRatioFieldSpecified = value }

  def globalPageviewCounter: Long = globalPageviewCounterField
  /**
   * Accepts any Long, including negative values. No ordering between the global, attempted,
   * checked and recorded counters is enforced here.
   */
  def globalPageviewCounter_=(value: Long): Unit = { globalPageviewCounterField = value }

  def globalPageviewCounterSpecified: Boolean = globalPageviewCounterFieldSpecified
  def globalPageviewCounterSpecified_=(value: Boolean): Unit = { globalPageviewCounterFieldSpecified = value }

  def attemptedPageviewCounter: Long = attemptedPageviewCounterField
  def attemptedPageviewCounter_=(value: Long): Unit = { attemptedPageviewCounterField = value }

  def attemptedPageviewCounterSpecified: Boolean = attemptedPageviewCounterFieldSpecified
  def attemptedPageviewCounterSpecified_=(value: Boolean): Unit = { attemptedPageviewCounterFieldSpecified = value }

  def checkedPageviewCounter: Long = checkedPageviewCounterField
  def checkedPageviewCounter_=(value: Long): Unit = { checkedPageviewCounterField = value }

  def checkedPageviewCounterSpecified: Boolean = checkedPageviewCounterFieldSpecified
  def checkedPageviewCounterSpecified_=(value: Boolean): Unit = { checkedPageviewCounterFieldSpecified = value }

  def recordedPageviewCounter: Long = recordedPageviewCounterField
  def recordedPageviewCounter_=(value: Long): Unit = { recordedPageviewCounterField = value }

  def recordedPageviewCounterSpecified: Boolean = recordedPageviewCounterFieldSpecified
  def recordedPageviewCounterSpecified_=(value: Boolean): Unit = { recordedPageviewCounterFieldSpecified = value }

  /**
   * Each of the three click counts below pairs an Int with its own flag. A reader should consult
   * clicksOnLinkLikeElementsSpecified before trusting a zero.
   */
  def clicksOnLinkLikeElements: Int = clicksOnLinkLikeElementsField
  def clicksOnLinkLikeElements_=(value: Int): Unit = { clicksOnLinkLikeElementsField = value }

  def clicksOnLinkLikeElementsSpecified: Boolean = clicksOnLinkLikeElementsFieldSpecified
  def clicksOnLinkLikeElementsSpecified_=(value: Boolean): Unit = { clicksOnLinkLikeElementsFieldSpecified = value }

  def clicksOnNonLinkLikeElements: Int = clicksOnNonLinkLikeElementsField
  def clicksOnNonLinkLikeElements_=(value: Int): Unit = { clicksOnNonLinkLikeElementsField = value }

  def clicksOnNonLinkLikeElementsSpecified: Boolean = clicksOnNonLinkLikeElementsFieldSpecified
  def clicksOnNonLinkLikeElementsSpecified_=(value: Boolean): Unit = { clicksOnNonLinkLikeElementsFieldSpecified = value }

  def clicksBelowFold: Int = clicksBelowFoldField
  def clicksBelowFold_=(value: Int): Unit = { clicksBelowFoldField = value }

  def clicksBelowFoldSpecified: Boolean = clicksBelowFoldFieldSpecified
  def clicksBelowFoldSpecified_=(value: Boolean): Unit = { clicksBelowFoldFieldSpecified = value }

  def timeToFirstClick: Int = timeToFirstClickField
  /**
   * This Int setter has no range check, so negative values are stored unchanged.
   */
  def timeToFirstClick_=(value: Int): Unit = { timeToFirstClickField = value }

  def timeToFirstClickSpecified: Boolean = timeToFirstClickFieldSpecified
  /**
   * Like every Specified setter here, this stores only the Boolean and leaves the paired value as
   * it was.
   */
  def timeToFirstClickSpecified_=(value: Boolean): Unit = { timeToFirstClickFieldSpecified = value }
}
