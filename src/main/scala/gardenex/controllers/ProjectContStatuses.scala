/*
 * Serves the project cont status list as JSON through a Play action, reading from an in-memory or
 * an HBase-backed model that is picked once from configuration when the controller is built. The
 * list action answers 200 with a "Projectconts" array in every case.
 */
package gardenex.controllers

import be.objectify.deadbolt.scala.DeadboltActions
import play.api.Play
import play.api.Play.current
import play.api.libs.json.Json
import play.api.mvc.{Action, Controller}
import gardenex.models.{PjtContStatusModel, HBasePjtContStatusModel, MemoryPjtContStatusModel, PjtContStatus}
import org.slf4j.LoggerFactory

/** Lists the project cont statuses as JSON.
  *
  */
trait ProjectContStatuses extends DeadboltActions {
  // The self-type lets Action and Ok be used here; the object below supplies Controller.
  this: Controller =>

  val logger = LoggerFactory.getLogger(this.getClass)
  /**
   * A missing "gardenex.testMode" key counts as true, so the in-memory model is used unless the
   * setting is explicitly false.
   */
  val testMode : Boolean = Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)
  /**
   * This relies on testMode being initialised above it, since trait vals initialise in declaration
   * order.
   */
  val pjtContStatusModel : PjtContStatusModel = if (testMode) MemoryPjtContStatusModel else HBasePjtContStatusModel

  import play.api.libs.functional.syntax._
  import play.api.libs.json.{JsPath, Writes}
  /**
   * Each status becomes an object with cstatusCode and cstatusDesc string fields.
   */
  implicit val pjtContStatusWrites: Writes[PjtContStatus] = (
      (JsPath \ "cstatusCode").write[String] and
      (JsPath \ "cstatusDesc").write[String]
    )(unlift(PjtContStatus.unapply))

  def list = Action {implicit request =>
    val contStatusList = pjtContStatusModel.getPjtContStatusList()
    contStatusList match {
      case Some(li) =>
        Ok(Json.obj("Projectconts" -> Json.toJson(li)))
      // A None result still yields an empty array, so clients never see a missing key.
      case None =>
        Ok(Json.obj("Projectconts" -> Json.toJson(List[PjtContStatus]())))
    }
  }
}

object ProjectContStatuses extends Controller with ProjectContStatuses
