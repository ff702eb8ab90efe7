package com.aerospike.client.cluster

/**
 * Node keeps its cluster in a protected field with no getter; protected includes package access,
 * so this object sits in the client's own package to read it.
 */
object ClusterAccessor {
  def getCluster(node: Node): Cluster = node.cluster
}
