package com.dalnorex.pipeline.wrmodel.events

/**
 * Describes that the DOM element new path changed
 * @param domElementId Id of DOM element,
 * @param childDOMElementMetadataCollection Metadata of the DOM element children
 * @param gridPoint Current element point in grid
 * @param gridSize New grid size
 * @param domElementPath New DOM element path
 * @param isFirstGridDeclaration States whether there was no grid reference before
 * @param isFirstPathDeclaration States whether there was no path reference before
 * @param dependedElementsChanges Additional DOM element path changes caused by the change in this DOM element path changes
 */
case class DOMElementPathChangedSessionEvent (
                                                        override val eventTime:Long,
                                                        override val activeEventTime:Long,
                                                        override val domElementId:Int,
                                                        override val childDOMElementMetadataCollection: Traversable[DOMElementMetadata],
                                                        override val gridPoint:Point,
                                                        override val gridSize:Size,
                                                        override val domElementPath:DOMElementPath,
                                                        override val isFirstGridDeclaration:Boolean,
                                                        override val isFirstPathDeclaration:Boolean,
                                                        dependedElementsChanges:Traversable[DOMElementPathChange]) extends DOMElementPositionSessionEventBase(eventTime,activeEventTime, SessionEventTypes.DOMElementPathChanged, domElementId, childDOMElementMetadataCollection, gridPoint, gridSize, domElementPath, isFirstGridDeclaration, isFirstPathDeclaration)
