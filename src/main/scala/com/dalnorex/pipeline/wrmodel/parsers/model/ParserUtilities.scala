/*
 * Converts legacy DOM path items into DOMElementPathNode values, one for each item, in traversal
 * order. WR14ElementPathNode items carry all their fields over, while any other item keeps only
 * its index and tag code.
 */
package com.dalnorex.pipeline.wrmodel.parsers.model

import com.dalnorex.pipeline.wrmodel.analytics.ElementDOMPathItem
import com.dalnorex.pipeline.wrmodel.analytics.WR14ElementPathNode
import com.dalnorex.pipeline.wrmodel.events.{ DOMElementPathNode, FormInputCodeTypes }

trait ParserUtilities {

  def convertPathData(legacyElementDOMPathItems: Traversable[ElementDOMPathItem]) = {

    legacyElementDOMPathItems map (item => {

      item match {

        case wr14PathNode: WR14ElementPathNode =>
          {

            val formInputCodeType = wr14PathNode.TypeCode match {
              // Only positive type codes map to a form input type, so 0 or a negative code gives
              // None.
              case typeCode: Int if (typeCode > 0) => Some(FormInputCodeTypes.apply(typeCode))
              case _                               => None
            }

            DOMElementPathNode(
              index = wr14PathNode.Index,
              tagCode = wr14PathNode.TagCode,
              elementId = wr14PathNode.ElementID,
              typeCode = formInputCodeType,
              name = item.Name,
              customId = item.CustomID,
              parentElementId = wr14PathNode.ParentElementID match {
                // A parent ID of 0 means there is no parent and becomes None, while a value such
                // as 42 becomes Some(42).
                case 0 => None
                case parentID: Long => Some(parentID)
              })

          }

        case _ => {

          DOMElementPathNode(
            index = item.Index,
            tagCode = item.TagCode)

        }

      }

    })

  }

}
