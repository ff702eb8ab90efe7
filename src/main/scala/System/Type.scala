package System

import org.apache.commons.lang3.ClassUtils

import scala.collection.JavaConverters._

class Type(obj: Class[_]) extends Object {
  final val _obj = obj

  def Name = obj.getSimpleName

  def FullName = obj.getName

  /**
   * getSuperclass is null for Object, interfaces and primitives, and the resulting Type then wraps
   * null.
   */
  def BaseType = new Type(_obj.getSuperclass)

  /**
   * Equality and hashCode follow the wrapped Class, so a Type works as a map key.
   */
  override def equals(other:Any): Boolean = other match {
    case t:Type => t._obj == _obj
    case _ => false
  }

  override def hashCode = {
    _obj.hashCode()
  }
}

object Type {
  def GetInterfaces(from: Type) : Iterable[Type] = {
    // Every interface the type implements, those of its base types and the interfaces' own base
    // interfaces included, as .NET's Type.GetInterfaces gives them.
    ClassUtils.getAllInterfaces(from._obj).asScala.map(new Type(_))
  }
}
