/*
 * Resolves Deadbolt dynamic checks by name through a fixed handler map, and permission checks
 * always deny.
 */
package gardenex.security

import be.objectify.deadbolt.scala.{DeadboltHandler, DynamicResourceHandler}
import play.api.mvc.Request

object MyDynamicResourceHandler {
  /**
   * The only registered name, pureLuck, denies every request.
   */
  val handlers = Map("pureLuck" -> new DynamicResourceHandler {
    override def isAllowed[A](name: String, meta: String, deadboltHandler: DeadboltHandler, request: Request[A]) = {
      false
    }

    override def checkPermission[A](permissionValue: String, deadboltHandler: DeadboltHandler, request: Request[A]) = false
  })
}

class MyDynamicResourceHandler extends DynamicResourceHandler {
  override def isAllowed[A](name: String, meta: String, handler: DeadboltHandler, request: Request[A]) = {
    // A name missing from the map makes Map.apply throw NoSuchElementException.
    MyDynamicResourceHandler.handlers(name).isAllowed(name, meta, handler, request)
  }

  override def checkPermission[A](permissionValue: String, deadboltHandler: DeadboltHandler, request: Request[A]) = false
}
