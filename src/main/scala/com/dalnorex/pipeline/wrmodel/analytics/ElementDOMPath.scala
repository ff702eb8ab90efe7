package com.dalnorex.pipeline.wrmodel.analytics

import System.CsRef
import System.Collections.Generic

import System.Linq.Enumerable


object ElementDOMPath {

  // Returns the path up to and including the first form element, or null if the path has no form.
  def GetFormPath(path: ElementDOMPath): RealFormHandle = {
    if (path.PathData.length == 0)
      return null

    val formPathData = new Generic.List[ElementDOMPathItem]()
    var formFound = false
    val items = path.PathData.iterator

    while (!formFound && items.hasNext) {
      val elementPathItem = items.next()
      formPathData.Add(elementPathItem)
      // The form path runs from the root through the first form element.
      if (elementPathItem.TagCode == TagCodes.form)
        formFound = true
    }

    if (formFound)
      new RealFormHandle(formPathData)
    else
      null
  }

  private def CompareNodes(x: ElementDOMPathItem, y: ElementDOMPathItem): Int = {
    // Tag code decides first, and index breaks ties.
    var comparisonResult = x.TagCode.compare(y.TagCode)

    if (comparisonResult == 0)
    // Same element type - differentiate by index
      comparisonResult = x.Index.compareTo(y.Index)

    comparisonResult
  }

  /// <summary>
  /// This is the new comparison mechanism - we are using it when both elements to be compared are of type WR14ElementPathNode
  /// (instead of ElementPathNodes that are used in versions prior to 14.0)
  /// </summary>
  private def CompareNodesWR14(xNode: WR14ElementPathNode, yNode: WR14ElementPathNode): Int = {
    var retval = xNode.TagCode.compareTo(yNode.TagCode)
    if (retval == 0) {
      // Same element type - differentiate by element type code - for differentiating between elements with same tag
      // code but different (and essential) attributes (i.e. <INPUT type="checkbox" ...> vs. <INPUT type="textbox">)

      retval = xNode.TypeCode.compareTo(yNode.TypeCode)
      if (retval == 0) {
        // Same element type and element type code - differentiate by index
        retval = xNode.Index.compareTo(yNode.Index)
      }
    }

    retval
  }

  /// <summary>
  /// Searches for the ID anchors in the given pathNodes and compares them
  /// </summary>
  private def FindAndCompareIDAnchores(xPathNodes: Array[WR14ElementPathNode], yPathNodes: Array[WR14ElementPathNode], xAnchorPathNodeIndex: CsRef[Int], yAnchorPathNodeIndex: CsRef[Int]): Int = {
    xAnchorPathNodeIndex.Value = FindLastIndex(xPathNodes, xPathNodes.length, (node: WR14ElementPathNode) => IsValidForIDAnchor(node))
    yAnchorPathNodeIndex.Value = FindLastIndex(yPathNodes, yPathNodes.length, (node: WR14ElementPathNode) => IsValidForIDAnchor(node))

    var retval = 0

    // Both sides have ID anchors
    if (xAnchorPathNodeIndex.Value != -1 && yAnchorPathNodeIndex.Value != -1) {
      // Get ID anchors
      val xAnchorPathNode = xPathNodes(xAnchorPathNodeIndex.Value)
      val yAnchorPathNode = yPathNodes(yAnchorPathNodeIndex.Value)

      if (IdOf(xAnchorPathNode.CustomID).isEmpty && IdOf(yAnchorPathNode.CustomID).isEmpty)
        retval = xAnchorPathNode.ElementID.compare(yAnchorPathNode.ElementID)
      else
        // If either side has a CustomID, CustomIDs are compared instead of ElementIDs, and a missing
        // one sorts first.
        retval = IdOf(xAnchorPathNode.CustomID).compare(IdOf(yAnchorPathNode.CustomID))
    }
    else if (xAnchorPathNodeIndex.Value == -1 && yAnchorPathNodeIndex.Value != -1) // No ID anchor on the left side
      // A path without an anchor sorts below one that has one.
      retval = -1
    else if (yAnchorPathNodeIndex.Value == -1 && xAnchorPathNodeIndex.Value != -1) // No ID anchor on the right side
      retval = 1

    retval
  }

  /// <summary>
  /// Searches for the name-in-form anchors in the given pathNodes and compares them
  /// </summary>
  private def FindAndCompareNameInFormAnchores(xPathNodes: Array[WR14ElementPathNode], yPathNodes: Array[WR14ElementPathNode], xForm: ElementDOMPath, yForm: ElementDOMPath,
                                               xStartIndex: Int, yStartIndex: Int, xAnchorPathNodeIndex: CsRef[Int], yAnchorPathNodeIndex: CsRef[Int]): Int = {
    xAnchorPathNodeIndex.Value = -1
    yAnchorPathNodeIndex.Value = -1

    if (!(xForm != null && yForm != null))
      return 0

    // Only the nodes after the start indexes are searched
    val tempXIndex = FindLastIndex(xPathNodes, (xPathNodes.length - 1) - xStartIndex, (node: WR14ElementPathNode) => IsValidForNameInFormAnchor(node))
    val tempYIndex = FindLastIndex(yPathNodes, (yPathNodes.length - 1) - yStartIndex, (node: WR14ElementPathNode) => IsValidForNameInFormAnchor(node))

    var retval = 0

    // We have any node that is valid for Name-In-Form anchor
    if (tempXIndex != -1 || tempYIndex != -1) {
      // Paths are in same form
      if (CompareWR14ElementDOMPath(xForm, yForm) == 0) {
        // We make sure that this is a form item and not a page item
        if (xForm.PathData.length - 1 < tempXIndex)
          xAnchorPathNodeIndex.Value = tempXIndex

        if (yForm.PathData.length - 1 < tempYIndex)
          yAnchorPathNodeIndex.Value = tempYIndex

        // Now we check both side again
        if (xAnchorPathNodeIndex.Value != -1 && yAnchorPathNodeIndex.Value != -1) {
          // Get NameInForm anchors
          val xNode = xPathNodes(xAnchorPathNodeIndex.Value)
          val yNode = yPathNodes(yAnchorPathNodeIndex.Value)

          retval = xNode.Name.compare(yNode.Name)

          // Special collision handling for radios.
          if (retval == 0 && (xNode.TypeCode == FormInputTypeCodes.radio || xNode.TypeCode == FormInputTypeCodes.radio_bug))
            // Radios in a group share a name, so their index tells them apart.
            retval = xNode.Index.compareTo(yNode.Index)
          return retval
        }
        else if (xAnchorPathNodeIndex.Value == -1) // No NameInForm anchor on the left side
          return -1
        else if (yAnchorPathNodeIndex.Value == -1) // No NameInForm anchor on the right side
          return 1
      }
    }
    retval
  }

  /// <summary>
  /// The generic iterative node path comparison mechanism
  /// </summary>
  private def CompareNodesCollection[TElementDOMPathItem <% ElementDOMPathItem](xPathNodes: Array[TElementDOMPathItem], yPathNodes: Array[TElementDOMPathItem], xStartIndex: Int, yStartIndex: Int, compareMethod: (TElementDOMPathItem, TElementDOMPathItem) => Int): Int = {
    var xCurrentIndex = xStartIndex
    var yCurrentIndex = yStartIndex

    // When one path is a prefix of the other, the shorter one sorts lower.
    while (xCurrentIndex < xPathNodes.length || yCurrentIndex < yPathNodes.length) {
      // Then Y should be bigger
      if (xCurrentIndex == xPathNodes.length)
        return -1

      // Then X should be bigger
      if (yCurrentIndex == yPathNodes.length)
        return 1

      // Both of the paths have items
      val comparisonResult = compareMethod(xPathNodes(xCurrentIndex), yPathNodes(yCurrentIndex))
      if (comparisonResult != 0)
        return comparisonResult

      xCurrentIndex += 1
      yCurrentIndex += 1
    }
    0
  }

  private def CompareWR14ElementDOMPath(x: ElementDOMPath, y: ElementDOMPath): Int = {
    /// This section checks the paths for anchors according to the following rules:
    /// 1. ID anchor - highest precedence
    /// 2. Name in form anchor - middle precedence
    /// 3. Element location in DOM - default precedence -lowest
    /// When comparing paths the rules applied are:
    /// 1. If both paths have anchors then these anchors must match before any other comparison.
    ///    If the anchors do not match the comparison ends.
    /// 2. If only one of the path has an anchor element then the path that does not have an anchor is
    ///    considered smaller than the one that has.
    /// 3. If both of the paths do not have anchor elements then they will be compared by their
    ///    elements' location in the DOM - from left to right.
    val xPathNodes = Enumerable.ToArray(Enumerable.Cast[WR14ElementPathNode](x.PathData))
    val yPathNodes = Enumerable.ToArray(Enumerable.Cast[WR14ElementPathNode](y.PathData))

    // These two fields are required as initial indices for the NameInFormAnchor comparisons
    val xIDAnchorIndex = new CsRef[Int](0)
    val yIDAnchorIndex = new CsRef[Int](0)

    // First - check for ID anchors
    var comparisonResult = FindAndCompareIDAnchores(xPathNodes, yPathNodes, xIDAnchorIndex, yIDAnchorIndex)

    // Only if both paths do not end with the the ID anchor
    if (comparisonResult == 0 &&
      (xIDAnchorIndex.Value != xPathNodes.length - 1 || yIDAnchorIndex.Value != yPathNodes.length - 1)) {

      // Next - check for Name in form anchors
      val xNameInFormAnchorIndex = new CsRef[Int](0)
      val yNameInFormAnchorIndex = new CsRef[Int](0)

      // The ID anchor indexes are passed as start points, so a name-in-form anchor is searched for
      // only deeper than the ID anchor.
      comparisonResult = FindAndCompareNameInFormAnchores(xPathNodes, yPathNodes, GetFormPath(x), GetFormPath(y), xIDAnchorIndex.Value, yIDAnchorIndex.Value, xNameInFormAnchorIndex, yNameInFormAnchorIndex)

      // Only if both paths do not end with the the NameInForm anchor
      if (comparisonResult == 0 && (xNameInFormAnchorIndex.Value != xPathNodes.length - 1 || yNameInFormAnchorIndex.Value != yPathNodes.length - 1)) {
        var xCommonAnchorIndex = 0
        var yCommonAnchorIndex = 0

        // Start comparison from the deepest anchor - start from the ID or the NameInForm
        if (xNameInFormAnchorIndex.Value > -1 && yNameInFormAnchorIndex.Value > -1) {
          xCommonAnchorIndex = xNameInFormAnchorIndex.Value + 1
          yCommonAnchorIndex = yNameInFormAnchorIndex.Value + 1
        }
        else {
          xCommonAnchorIndex = xIDAnchorIndex.Value + 1
          yCommonAnchorIndex = yIDAnchorIndex.Value + 1
        }

        // Next - check the rest of the nodes in the paths
        comparisonResult = CompareNodesCollection(xPathNodes, yPathNodes, xCommonAnchorIndex, yCommonAnchorIndex, (a: WR14ElementPathNode, b: WR14ElementPathNode) => CompareNodesWR14(a, b))
      }
    }

    comparisonResult
  }

  /// <summary>
  /// A generic usage of Array.FindLastIndex
  /// </summary>
  private def FindLastIndex(pathNodes: Array[WR14ElementPathNode], searchCount: Int, searchMethod: (WR14ElementPathNode) => Boolean): Int = {
    // Searches backwards from the last element over searchCount elements, and returns -1 when
    // nothing matches.
    System.Array.FindLastIndex[WR14ElementPathNode](pathNodes, pathNodes.length - 1, searchCount, searchMethod)
  }

  /// <summary>
  /// Is this element valid for the ID anchoring process?
  /// </summary>
  private def IsValidForIDAnchor(node: WR14ElementPathNode): Boolean = {
    IdOf(node.CustomID).nonEmpty || IdOf(node.ElementID).nonEmpty
  }

  // An id or name the recorder did not send is empty (the parser's value) or null.
  private def IdOf(id: String): String = if (id == null) "" else id

  /// <summary>
  /// Is this element valid to be considered an anchoring point for name-in-form semantic elements?
  /// </summary>
  def IsValidForNameInFormAnchor(node: WR14ElementPathNode): Boolean = {
    // This is a static hashset since this only re-initializes if it is empty.
    if (sNameAnchorTagCodes.Count == 0) {
      sNameAnchorTagCodes.Add(TagCodes.textarea)
      sNameAnchorTagCodes.Add(TagCodes.input)
      sNameAnchorTagCodes.Add(TagCodes.select)
    }
    sNameAnchorTagCodes.Contains(node.TagCode) && IdOf(node.Name).nonEmpty
  }

  private var sNameAnchorTagCodes: Generic.HashSet[Int] = new Generic.HashSet[Int]()

  def FindNameInFormAnchoringProperty(path: ElementDOMPath): WR14ElementPathNode = {
    val pathNodesInternal = Enumerable.ToArray(Enumerable.Cast[WR14ElementPathNode](path.PathData))
    val form = GetFormPath(path)
    if (form != null) {
      // Searches only the nodes after the form element. For a path of 7 and a form path of 3,
      // indices 6 down to 3 are searched.
      val index = FindLastIndex(pathNodesInternal, pathNodesInternal.length - form.PathData.length, (a: WR14ElementPathNode) => IsValidForNameInFormAnchor(a))
      if (index != -1)
        return pathNodesInternal(index)
    }
    null
  }

  def FindIDAnchoringProperty(pathNodes: Traversable[WR14ElementPathNode]): WR14ElementPathNode = {
    val pathNodesInternal = Enumerable.ToArray(pathNodes)
    val index = FindLastIndex(pathNodesInternal, pathNodesInternal.length, (a: WR14ElementPathNode) => IsValidForIDAnchor(a))
    if (index != -1)
      pathNodesInternal(index)
    else
      null

  }
}

abstract class ElementDOMPath(pathData: Traversable[ElementDOMPathItem]) extends System.IComparable[ElementDOMPath] {
  import ElementDOMPath._

  var PathData: Array[ElementDOMPathItem] = null

  PathData = pathData.toArray

  private var mHashCode: Int = 0
  private var cachedElementPath: String = null

  {
    PathData = Enumerable.ToArray(PathData)
    // The hash is computed once here, and hashCode returns it unchanged afterwards. WR14 paths are
    // equal when their ID or name-in-form anchors are, whatever the nodes before them, so they hash
    // by that anchor.
    mHashCode = if (IsWR14ElementDOMPath()) GetWR14PathHashCode() else GetBasicPathHashCode()
  }

  override def toString(): String = {
    if (cachedElementPath == null) {
      // Built once as "/item1/item2..." and cached. An empty path yields "".
      cachedElementPath = PathData./:("") { (s, item) => s + "/" + item.toString }
    }
    cachedElementPath
  }

  // Builds an XPath string for this path
  def ToXPathString(prependHtml: Boolean, prependBody: Boolean): String = {
    var startIndex = -1
    val builder = new System.Text.StringBuilder()

    // This algorithm tries to retrieve the last element with ID in the path and starts the XPath from there
    if (IsWR14ElementDOMPath()) {
      val wr14PathData: Array[WR14ElementPathNode] = Enumerable.ToArray(Enumerable.Cast[WR14ElementPathNode](PathData))
      startIndex = FindLastIndex(wr14PathData, PathData.length, (item: WR14ElementPathNode) => IdOf(item.ElementID).nonEmpty)
      if (startIndex > -1) {
        builder.Append(s"""//*[@id="${ wr14PathData(startIndex).ElementID }"]""")
      }
    }

    if (startIndex == -1) {
      if (prependHtml) builder.Append("/html")
      if (prependBody) builder.Append("/body")
    }

    // With no ID start (-1) this walks the whole path. Otherwise it continues after the ID
    // element.
    for (i <- startIndex + 1 until PathData.length) {
      val currentItem = PathData(i)
      // Index is zero-based while XPath positions are one-based, so Index 2 becomes [3] and Index
      // 0 adds no selector.
      val indexSelector = if (currentItem.Index > 0) {
        s"[${ currentItem.Index + 1 }]"
      } else ""

      // A code without a tag name in TagCodes is written as its number.
      val tagName = if (TagCodes.Values.contains(currentItem.TagCode)) TagCodes.ToString(currentItem.TagCode) else currentItem.TagCode.toString
      builder.Append(s"/$tagName$indexSelector")
    }

    builder.toString
  }

  /**
   * True only for a strictly longer path whose leading items equal all of other's items. Equal
   * paths are not under each other.
   */
  def IsUnder(other: ElementDOMPath): Boolean = {
    PathData.length > other.PathData.length &&
      other.PathData.indices.forall(i => other.PathData(i).equals(PathData(i)))
  }

  def CompareTo(other: ElementDOMPath): Int = {
    if (other == null)
      return 1

    // The anchor-based ordering applies only when both sides are WR14 paths. Otherwise tag and
    // index are compared node by node.
    if (IsWR14ElementDOMPath() && other.IsWR14ElementDOMPath()) {
      ElementDOMPath.CompareWR14ElementDOMPath(this, other)
    }
    else {
      CompareNodesCollection(PathData, other.PathData, 0, 0, ElementDOMPath.CompareNodes)
    }
  }

  def GetBasicPathHashCode(): Int = {
    if (PathData.length == 0) {
      0
    }
    else {
      // Seeds the fold with the first item's hash, then takes 29 * acc + next hash. For item
      // hashes 3 and 5 this gives 29 * 3 + 5 = 92. An empty path hashes to 0.
      PathData.tail./:(PathData.head.hashCode) { (retval, item) => 29 * retval + item.hashCode }
    }
  }

  private def GetWR14PathHashCode(): Int = {
    val nodes = Enumerable.ToArray(Enumerable.Cast[WR14ElementPathNode](PathData))
    val idAnchor = FindIDAnchoringProperty(nodes)
    val formIndex = PathData.indexWhere(_.TagCode == TagCodes.form)
    val nameAnchorIndex = if (formIndex == -1) -1 else FindLastIndex(nodes, nodes.length - 1 - formIndex, IsValidForNameInFormAnchor)
    if (idAnchor != null)
      (if (IdOf(idAnchor.CustomID).nonEmpty) idAnchor.CustomID else idAnchor.ElementID).hashCode
    else if (nameAnchorIndex != -1)
      nodes(nameAnchorIndex).Name.hashCode
    else
      GetBasicPathHashCode()
  }

  def IsWR14ElementDOMPath(): Boolean = {
    // Only the first item is checked. The later Cast to WR14ElementPathNode expects every item to
    // be one.
    PathData != null && PathData.length > 0 && PathData(0).isInstanceOf[WR14ElementPathNode]
  }

  override def equals(obj: Any): Boolean = {
    obj match {
      case other: ElementDOMPath if this eq other => true
      // Equality goes through CompareTo, and only for the same runtime class. Because other is
      // typed ElementDOMPath, this call picks the overload below and does not recurse.
      case other: ElementDOMPath if this.getClass == other.getClass => this.equals(other)
      case _ => false
    }
  }

  def equals(other: ElementDOMPath): Boolean = this.CompareTo(other) == 0

  override def hashCode(): Int = mHashCode
}
