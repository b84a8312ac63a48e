/*
 * Serves the project status list as JSON from a Play action, using an in-memory or HBase model
 * chosen from configuration.
 */
package gardenex.controllers

import org.slf4j.LoggerFactory

import play.api._
import play.api.mvc._
import play.api.Play.current
import play.api.libs.json._
import play.api.libs.functional.syntax._

import be.objectify.deadbolt.scala.DeadboltActions

import gardenex.models._

trait ProjectStatuses extends DeadboltActions {
  this: Controller =>

  val logger = LoggerFactory.getLogger(this.getClass)

  /**
   * A missing setting counts as true, so the in-memory model is used unless gardenex.testMode is
   * set to false.
   */
  val testMode = Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)
  val pjtStatusModel: PjtStatusModel = if (testMode) MemoryPjtStatusModel else HBasePjtStatusModel

  /**
   * Projectstatus JSON output
   */
  implicit val pjtStatusWrites: Writes[PjtStatus] = (
      (JsPath \ "pstatusCode").write[String] and
      (JsPath \ "pstatusDesc").write[String]
    )(unlift(PjtStatus.unapply))

  def list = Action { implicit request =>
    pjtStatusModel.getPjtStatusList() match {
      case Some(li) =>  Ok(Json.obj("Projectstatuses" -> Json.toJson(li)))
      // When the model returns None, the response is still 200 with an empty Projectstatuses
      // array, so both cases have the same shape.
      case _        =>  Ok(Json.obj("Projectstatuses" -> Json.toJson(List[PjtStatus]())))
    }
  }
}

object ProjectStatuses extends Controller with ProjectStatuses
