// Stand-in for the maker's messaging library, which no registry serves: the exchange RPC
// requests are published to.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "RPC_EXCHANGE"
}
