/*
 * Shares one Play application and one RabbitMQ client across every test class in the JVM. app
 * empties the carto tables over a plain JDBC connection before building the application, so the
 * application's start finds them empty and seeds them. channel reads its host from app's
 * configuration, so the first call also starts the application. call publishes a request to the
 * RPC exchange and waits for the reply with the matching correlation id. The other helpers parse
 * replies or run SQL through the application's Database.
 */
package jobs

import java.sql.DriverManager
import java.util.UUID
import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}

import anorm._
import com.rabbitmq.client.{AMQP, ConnectionFactory, Delivery}
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import org.junit.Assert.assertNotNull
import play.api.Application
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

/**
 * The one application of the test JVM, built as Play builds it on tables emptied first, so that
 * its start seeds them, and a client that sends RPC requests to it through RabbitMQ.
 */
object Service {
  lazy val app: Application = {
    val conf = ConfigFactory.load()
    implicit val c = DriverManager.getConnection(conf.getString("db.default.url"),
      conf.getString("db.default.username"), conf.getString("db.default.password"))
    // The tables must be emptied before the application exists, so this uses a raw DriverManager
    // connection, closed in finally, rather than the injected Database.
    try SQL"DELETE FROM carto_couches_liens; DELETE FROM carto_couches; DELETE FROM carto_themes; DELETE FROM utilisateurs_carto".execute()
    finally c.close()
    new GuiceApplicationBuilder().build()
  }

  private lazy val channel = {
    val factory = new ConnectionFactory()
    factory.setHost(app.configuration.get[String]("rabbitmq.host"))
    factory.newConnection().createChannel()
  }
  /**
   * An empty name lets the broker name the queue; it is declared non-durable, exclusive and not
   * auto-deleted.
   */
  private lazy val replyQueue = channel.queueDeclare("", false, true, false, null).getQueue

  /**
   * synchronized lets only one call use the reply queue at a time. Each call consumes with its own
   * tag and keeps only the delivery with its own correlation id. Because deliveries are
   * auto-acknowledged, a late reply to an earlier call is dropped.
   */
  def call(routingKey: String, body: String): String = synchronized {
    val id = UUID.randomUUID.toString
    val replies = new ArrayBlockingQueue[String](1)
    val tag = channel.basicConsume(replyQueue, true, (_: String, d: Delivery) =>
      if (d.getProperties.getCorrelationId == id) replies.offer(new String(d.getBody, "UTF-8")), (_: String) => ())
    val properties = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(id).build()
    channel.basicPublish(RPC_EXCHANGE, routingKey, properties, body.getBytes("UTF-8"))
    // poll waits at most 30 seconds and returns null on timeout; the consumer is cancelled before
    // the null reply fails the assertion.
    val reply = replies.poll(30, TimeUnit.SECONDS)
    channel.basicCancel(tag)
    assertNotNull(s"no reply on $routingKey", reply)
    reply
  }

  def json(routingKey: String, body: String): JsValue = Json.parse(call(routingKey, body))

  def db[A](block: java.sql.Connection => A): A = app.injector.instanceOf[Database].withConnection(block)

  def exec(statement: SimpleSql[Row]): Int = db(implicit c => statement.executeUpdate())

  def values(reply: JsValue, field: String): Seq[JsValue] = reply.as[Seq[JsValue]].map(r => (r \ field).get)

  /**
   * The table name is spliced into the SQL text rather than bound as a parameter.
   */
  def count(table: String): Int = db(implicit c => SQL(s"SELECT count(*) FROM $table").as(SqlParser.scalar[Int].single))
}
