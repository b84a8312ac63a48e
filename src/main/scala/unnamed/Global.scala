/*
 * Sets application-wide hooks that log start and stop and turn errors into plain-text responses.
 */
package unnamed

import play.api.{Logger, Application, GlobalSettings}
import play.api.mvc._
import play.api.mvc.Results._
import scala.concurrent.Future

/**
 * Global settings
 * 
 */
object Global extends GlobalSettings {

	/** 
	 * on start
	 */
	override def onStart(app: Application): Unit = {
	    Logger.info("Application has started")
	}  

	/** 
	 * on stop
	 */
	override def onStop(app: Application): Unit = {
	    Logger.info("Application shutdown...")
	}  
  
	/** 
	 * On error
	 */
	override def onError(request: RequestHeader, ex: Throwable): Future[Result] = {
	    // The response body is the exception's toString, sent with status 500.
	    Future.successful(InternalServerError(ex.toString))
	}
  
	/** 
	 * On handler not found
	 */
	override def onHandlerNotFound(request: RequestHeader): Future[Result] = {
	    // The body echoes the requested path with status 404.
	    Future.successful(NotFound(request.path))
	}
  
	/** 
	 * On bad request
	 */
	override def onBadRequest(request: RequestHeader, error: String): Future[Result] = {
	    // The error text follows a fixed prefix, sent with status 400.
	    Future.successful(BadRequest("Bad Request: " + error))
	}    
}
