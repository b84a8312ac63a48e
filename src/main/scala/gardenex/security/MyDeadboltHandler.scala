/*
 * Tells Deadbolt how to identify the caller and how to react to denial: the subject is built from
 * the session's username, checks proceed without a pre-check, and failures return a JSON 403.
 */
package gardenex.security

import be.objectify.deadbolt.core.models.Subject
import be.objectify.deadbolt.scala.{DynamicResourceHandler, DeadboltHandler}
import gardenex.models.security.User
import org.slf4j.LoggerFactory
import play.api.mvc.{Results, Result, Request}
import play.api.libs.json.{Json}
import scala.concurrent.Future
import play.api.mvc._

class MyDeadboltHandler(dynamicResourceHandler: Option[DynamicResourceHandler] = None) extends DeadboltHandler {
  val logger = LoggerFactory.getLogger(this.getClass)

  override def beforeAuthCheck[A](request: Request[A]) = {
    None
  }

  /**
   * When no handler is passed to the constructor, each call creates a fresh
   * MyDynamicResourceHandler.
   */
  override def getDynamicResourceHandler[A](request: Request[A]): Option[DynamicResourceHandler] = {
    if (dynamicResourceHandler.isDefined) {
      dynamicResourceHandler
    } else {
      Some(new MyDynamicResourceHandler())
    }
  }

  private def username(request: RequestHeader) = request.session.get(Security.username)

  override def getSubject[A](request: Request[A]): Future[Option[Subject]] = Future.successful {
    username(request) match {
      // Only the username is taken from the session; User looks up the roles later.
      case Some(x) => Some(new User(username(request).get))
      case _ => {
        logger.debug("None")
        None
      }
    }
  }

  override def onAuthFailure[A](request: Request[A]): Future[Result] = {
    Future.successful(Results.Forbidden(Json.toJson(Map("error" -> "forbidden"))))
  }
}
