/*
 * Serves the home action as a 200 plain-text "Back end" reply.
 */
package gardenex.controllers

import play.api.mvc._

/**
 * Home page
 */
trait Application {
  this: Controller =>

  def index = Action {
    Ok("Back end")
  }
}

object Application extends Controller with Application
