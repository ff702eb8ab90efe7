/*
 * Missing-declaration exception for a parent id; handlers of the base type catch it too.
 */
package com.dalnorex.pipeline.wrmodel.exceptions

class ParentElementDeclarationMissingException(parentEID: Int) 
	extends ElementDeclarationMissingException(parentEID)
