// Stand-in for the maker's messaging library, which no registry serves: the RPC side that the
// service's code mixes in, built on the real RabbitMQ client.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client._
import com.typesafe.config.ConfigFactory
import play.api.Logger
import play.api.libs.json.{JsValue, Json}

/**
 * Mixed into a class, it starts serving when that class is built: the queue named by initRPC is
 * bound to its direct exchange with each entry's routing key, and each message's JSON body goes to
 * the handler of its routing key, whose reply is published to the message's reply-to queue with
 * the same correlation id.
 */
trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  private val rpcLogger = Logger(classOf[RPC])

  protected val rpcChannel: Channel = {
    val (queue, exchange, entries) = initRPC()
    val factory = new ConnectionFactory()
    factory.setHost(ConfigFactory.load().getString("rabbitmq.host"))
    val channel = factory.newConnection().createChannel()
    channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT)
    channel.queueDeclare(queue, false, false, false, null)
    val handlers = entries.map { case (handler, key, _) =>
      channel.queueBind(queue, exchange, key)
      key -> handler
    }.toMap
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties,
                                  body: Array[Byte]): Unit =
        try {
          val reply = handlers(envelope.getRoutingKey)(Json.parse(body))
          val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
          channel.basicPublish("", properties.getReplyTo, replyProperties, reply.getBytes("UTF-8"))
        } catch {
          case e: Exception => rpcLogger.error(s"RPC on ${envelope.getRoutingKey} failed", e)
        }
    })
    channel
  }
}
