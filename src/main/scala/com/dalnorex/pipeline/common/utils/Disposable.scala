/*
 * Defines a disposal contract and two loan helpers that run a block on a resource and then dispose
 * or close it, even when the block throws. A null resource is passed to the block and then skipped
 * at cleanup.
 */
package com.dalnorex.pipeline.common.utils

trait Disposable {
  def dispose() : Unit
}

object Using {
  // Tag objects keep the two using overloads distinct after erasure
  implicit object DisposableTag
  implicit object CloseableTag
  def using[T <: Disposable,U](resource:T)(block: T => U)(implicit t:DisposableTag.type): U = {
    try {
      block(resource)
    } finally {
      if (resource != null){
        resource.dispose()
      }
    }
  }

  def using[T <: AutoCloseable,U](resource:T)(block: T => U)(implicit t:CloseableTag.type): U = {
    try {
      block(resource)
    } finally {
      if (resource != null){
        resource.close()
      }
    }
  }
}
