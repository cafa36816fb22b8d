import com.google.inject.AbstractModule
import utils.OnStartupModule

/**
  * Guice module that binds the startup module and the RPC controller
  * as eager singletons.
  */
class Module extends AbstractModule {

  /**
   * Eager binding builds both instances when the injector starts, not on first use.
   */
  override def configure() = {
    bind(classOf[OnStartupModule]).asEagerSingleton()
    bind(classOf[LayersController]).asEagerSingleton()
  }
}
