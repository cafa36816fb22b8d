// Stand-in for the maker's messaging library, which no registry serves: the producer side that
// the controllers extend; the service calls none of its members.
package fr.aquasys.rabbitmq.api

trait Producer
