/*
 * Serves project classes as JSON through a model chosen once from the testMode setting, writing
 * each class as pclassCode and pclassDesc.
 */
package gardenex.controllers

import play.api.Play.current
import play.api._
import play.api.libs.json.{JsPath, Writes, Json}
import play.api.mvc._
import gardenex.models._
import play.api.libs.functional.syntax._
import be.objectify.deadbolt.scala.DeadboltActions

trait ProjectClasses extends DeadboltActions {
   // The self-type means the trait must be mixed into a Controller, as the companion object does.
   this: Controller =>

   val logger = org.slf4j.LoggerFactory.getLogger(this.getClass)

   /**
    * An absent setting defaults to true, which selects the in-memory model.
    */
   val testMode = Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)
   val pjtClassModel: PjtClassModel = if (testMode) MemoryPjtClassModel else HBasePjtClassModel

   implicit val pjtClassWrites: Writes[PjtClass] = (
   (JsPath \ "pclassCode").write[String] and
   (JsPath \ "pclassDesc").write[String]
   )(unlift(PjtClass.unapply))

   def list = Action{ implicit request =>
      pjtClassModel.getPjtClassList() match {
        case Some(li) => Ok(Json.obj("Projectclasses" -> Json.toJson(li)))
        // None still answers 200 with an empty array, so the response shape stays the same.
        case None => Ok(Json.obj("Projectclasses" -> Json.toJson(List[PjtClass]())))
      }
   }
}

object ProjectClasses extends Controller with ProjectClasses
