/*
 * Builds json4s field serializers that change only the first letter of each field name. One
 * uppercases names on serialization and lowercases them on deserialization, and the other does the
 * reverse.
 */
package com.dalnorex.pipeline.common.utils

object Json {
  import org.json4s.FieldSerializer
  import org.json4s.JsonAST.JField

  import scala.reflect.Manifest

  def PascalToCamelSerializer[T: Manifest] = FieldSerializer[T](
    {
      case (name, x) =>
        Some((name.head.toUpper + name.substring(1), x))
    },
    {
      case JField(name, x) =>
        JField(name.head.toLower + name.substring(1), x)
    }
  )
  def CamelToPascalSerializer[T: Manifest] = FieldSerializer[T](
    {
      case (name, x) => Some((name.head.toLower + name.substring(1), x))
    },
    {
      case JField(name, x) => JField(name.head.toUpper + name.substring(1), x)
    }
  )

}
