/*
 * Marker type for form handles, compared through IEquatable's Equals.
 */
package com.dalnorex.pipeline.wrmodel.analytics

import System._

trait IFormHandle  extends IEquatable[IFormHandle]{

}
