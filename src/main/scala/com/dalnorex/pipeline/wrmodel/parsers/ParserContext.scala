/*
 * Holds the state of the event being parsed (protocol version, position, action code and time)
 * along with a registry of element declarations keyed by element ID. Declarations form a tree
 * through pathParentElementID, and each parent lists its children in dependantElements.
 * RegisterElementDeclaration and RegisterElementPathUpdate keep that list current, and a parent
 * must be registered before any child that names it. ResolveFullElementPath walks up the tree and
 * GetAllDependantElements walks down it; both throw once the depth passes 100.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.{ElementDeclarationState, ChildElementData}
import com.dalnorex.pipeline.wrmodel.exceptions.{ElementDeclarationMissingException, ParentElementDeclarationMissingException}
import System.Collections.Generic.{List, Dictionary}
import System.CsRef
import com.dalnorex.pipeline.wrmodel.analytics.ElementDOMPathItem
import System.Linq.Enumerable

class ParserContext
{
  /**
   * Declaration state per element ID. Reads go through GetElementDeclarationState, which yields
   * null for an unknown ID.
   */
  private var mElementDeclarationStates  /*(eid)*/  = new Dictionary[Int, ElementDeclarationState]();
  var ProtocolVersion: Int = _
  var Position: Int = _
  var ActionCode: String = _
  var Time: Long = _

  /**
   * Moves Position past the action code and returns the new value: Position 10 with ActionCode
   * "ZM" gives 12. ActionCode must be set first.
   */
  def SkipActionCode() : Int = {
    Position += ActionCode.length;
    Position
  }

  def RegisterElementDeclaration( eid: Int, pathData : Traversable[ElementDOMPathItem] ,  childrenData : Traversable [ChildElementData] ): ElementDeclarationState  =
  {
    // Only the first declaration of an ID stores its path and grid data. A repeated declaration
    // keeps the earlier data but still links the element to its parent below.
    if (! mElementDeclarationStates.ContainsKey(eid))
    {
      val state = new ElementDeclarationState ();
      state.elementId = eid;
      state.lastPathDeclaration = pathData;
      state.lastGridDeclaration = childrenData;
      mElementDeclarationStates.Add(eid,state);
    }

    val declarationState = mElementDeclarationStates(eid);

    // A parent ID of 0 means no parent. A nonzero ID needs the parent to be registered already, or
    // ParentElementDeclarationMissingException is thrown.
    if (declarationState.pathParentElementID != 0)
    {
      val parent = new CsRef[ElementDeclarationState ](null);
      if  (! mElementDeclarationStates.TryGetValue(declarationState.pathParentElementID, parent ))
        throw new ParentElementDeclarationMissingException(declarationState.pathParentElementID);
      parent.Value.dependantElements.Add(eid);
    }

    declarationState;
  }

  def RegisterElementPathUpdate(eid : Int ,  newPath : Traversable[ElementDOMPathItem]  ): Unit = {
    val declarationState = GetElementDeclarationState(eid);
    if (declarationState == null) throw new ElementDeclarationMissingException(eid);

    // Read before the path is replaced, so the element is unlinked from its old parent if the new
    // path names a different one. With the same parent it is removed and then added back.
    val prevPathParentID = declarationState.pathParentElementID;
    declarationState.lastPathDeclaration = newPath;

    if (prevPathParentID != 0)
    {
      var prevParentPathDeclaration = GetElementDeclarationState(prevPathParentID)

      if (prevParentPathDeclaration == null) throw new ParentElementDeclarationMissingException(prevPathParentID);

      prevParentPathDeclaration.dependantElements.Remove(eid);
    }

    if (declarationState.pathParentElementID != 0)
    {
      val currentParrentPathDeclaration = GetElementDeclarationState(declarationState.pathParentElementID);
      if (currentParrentPathDeclaration == null) throw new ParentElementDeclarationMissingException(declarationState.pathParentElementID);
        currentParrentPathDeclaration.dependantElements.Add(eid);
    }
  }

  def RegisterElementGridUpdate( eid: Int ,  childrenData: Traversable[ChildElementData]): Unit = {
    val declarationState = GetElementDeclarationState(eid);
    if (declarationState == null) throw new ElementDeclarationMissingException(eid);
    declarationState.lastGridDeclaration = childrenData;
  }

  /**
   * Returns null instead of throwing for an unknown ID, which is why each caller checks for null.
   */
  def GetElementDeclarationState(eid: Int): ElementDeclarationState = {
      val retval = new CsRef[ElementDeclarationState](null);
    mElementDeclarationStates.TryGetValue(eid, retval);
    retval.Value
  }

  /// <summary>
  /// Resolves the element DOM path when it's inherited from another element (e.g. element deeper in the DOM grid).
  /// </summary>
  /// <returns>The full dom path of the element</returns>
  /// <param name="eid">Element ID.</param>
  /// <param name="depth">Avoiding endless inheritance loop by limiting the depth of inheritance.</param>
  def ResolveFullElementPath( eid : Int ,  depth : Int =0):  Traversable[ElementDOMPathItem] =
  {
    val MAX_DEPTH = 100;

    if (depth > MAX_DEPTH)
      throw   new Exception( "Path inheritance limit reached");

    val elementDeclarationState = GetElementDeclarationState(eid);

    if (elementDeclarationState == null) throw new ParentElementDeclarationMissingException(eid);

    val retval = elementDeclarationState.lastPathDeclaration;

    // The ancestors' paths come first. For element 5, whose parent 3 has no parent, the result is
    // path(3) followed by path(5).
    if (elementDeclarationState.pathParentElementID != 0){

     Enumerable.Concat( ResolveFullElementPath(elementDeclarationState.pathParentElementID, depth + 1),retval);
    }
    else  retval;

  }


  def GetAllDependantElements( eid : Int ,  depth : Int =0):  Traversable[Int] = {
    val MAX_DEPTH = 100;

    if (depth > MAX_DEPTH)
      throw   new Exception( "Path inheritance limit reached");

    val retval = new List[Int]();
    val declarationState = GetElementDeclarationState(eid);
    if (declarationState == null) throw new ElementDeclarationMissingException(eid);
    // Direct dependants come first, then the dependants of each one in turn. An element with no
    // dependants yields an empty array.
    if (Enumerable.Any(declarationState.dependantElements))
    {
      retval.AddRange(declarationState.dependantElements);
      retval.AddRange(Enumerable.ToList(Enumerable.SelectMany(declarationState.dependantElements,  (e:Int) => GetAllDependantElements(e,depth+1))));
      retval
    }
    else new Array[Int](0);
  }

}
