/*
 * Holds the string keys of JSON form messages: TYPE_ values name message kinds and PROP_ values
 * name properties. The companion class has no members.
 */
package com.dalnorex.pipeline.wrmodel.analytics

class JSONMessageConsts {

}

object JSONMessageConsts {
  final val TYPE_DISABLE_REAL_FORMS = "FormDisableAll"
  final val TYPE_DISABLE_FORM = "FormDisable"
  final val TYPE_LOGICAL_FORM_DECLARATION = "LogicalFormDeclaration"
  final val TYPE_INPUT_FIELD_DECLARATION = "InputFieldDeclaration"
  final val TYPE_SUBMIT_FIELD_DECLARATION = "SubmissionFieldDeclaration"

  final val PROP_TYPE = "type"
  final val PROP_FORM_NAME = "name"
  final val PROP_FORM_ID = "form"
  final val PROP_EID = "eid"
  final val PROP_INPUT_FIELDS = "inputFields"
  final val PROP_SUBMIT_FIELDS = "submissionField"
}
