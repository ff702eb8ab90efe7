package System

import org.reflections.Reflections

import scala.reflect.{ClassTag, classTag}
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
  def GetInterfaces[T : ClassTag]() : Iterable[Type] = {
    // Every call rescans the classpath under this fixed package prefix.
    val reflections = new Reflections("DalnoRex.core");
    reflections.getSubTypesOf(classTag[T].runtimeClass).asScala.map(new Type(_))
  }
}
