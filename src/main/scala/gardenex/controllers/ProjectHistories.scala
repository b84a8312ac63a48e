/*
 * Serves project-history records as JSON through three actions (list by email and optional
 * year-month, create, delete by id), each wrapped in a Deadbolt SubjectPresent check. The storage
 * model is chosen once from the gardenex.testMode setting, falling back to the in-memory model
 * when the setting is absent. Request bodies are read from under a "projecthistory" key, while
 * responses are written flat inside a "projecthistories" array. The object at the end gives the
 * trait a concrete Controller to route to.
 */
package gardenex.controllers

import gardenex.models.{HBaseProjectHistoryModel, MemoryProjectHistoryModel, ProjectHistory, ProjectHistoryModel}
import play.api._
import play.api.Play.current
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.mvc._

import be.objectify.deadbolt.scala.DeadboltActions
import gardenex.security.MyDeadboltHandler
import org.slf4j.LoggerFactory

trait ProjectHistories extends DeadboltActions{
    self: Controller =>

  val logger = LoggerFactory.getLogger(getClass)

  val testMode = Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)

  val model: ProjectHistoryModel = if (testMode) MemoryProjectHistoryModel else HBaseProjectHistoryModel

  /**
   * A new formatter is built on every call because SimpleDateFormat keeps mutable parsing state
   * and would be unsafe to share across concurrent requests.
   */
  def sdf = new java.text.SimpleDateFormat("yyyyMM")

  implicit val projectHistoryWrites: Writes[ProjectHistory] = (
    (JsPath \ "id").write[String] and
      (JsPath \ "empEmail").writeNullable[String] and
      (JsPath \ "empName").writeNullable[String] and
      (JsPath \ "pjtCode").writeNullable[String] and
      (JsPath \ "pjtName").writeNullable[String] and
      (JsPath \ "pjtYear").writeNullable[String] and
      (JsPath \ "pjtMonth").writeNullable[String] and
      (JsPath \ "manMonth").writeNullable[Int] and
      (JsPath \ "updateDate").writeNullable[Double]
    )(unlift(ProjectHistory.unapply))

  /**
   * For example {"projecthistory":{"id":"a1"}} yields a record with id "a1" and every other field
   * None; a missing id makes validation fail.
   */
  implicit val projectHistoryReads: Reads[ProjectHistory] = (
    (JsPath \ "projecthistory" \ "id").read[String] and
      (JsPath \ "projecthistory" \ "empEmail").readNullable[String] and
      (JsPath \ "projecthistory" \ "empName").readNullable[String] and
      (JsPath \ "projecthistory" \ "pjtCode").readNullable[String] and
      (JsPath \ "projecthistory" \ "pjtName").readNullable[String] and
      (JsPath \ "projecthistory" \ "pjtYear").readNullable[String] and
      (JsPath \ "projecthistory" \ "pjtMonth").readNullable[String] and
      (JsPath \ "projecthistory" \ "manMonth").readNullable[Int] and
      (JsPath \ "projecthistory" \ "updateDate").readNullable[Double]
    )(ProjectHistory.apply _)

  def list(email: String, strYearMonth: Option[String] = None) = SubjectPresent(new MyDeadboltHandler()) {Action { implicit request =>
    try {
      val pjthsts = strYearMonth match {
        case Some(ym) =>
          // for validation check
          sdf.parse(ym)
          model.getHistoryList(email, Some(ym))
        case None =>
          model.getHistoryList(email)
      }

      pjthsts match {
        case Some(hs) => Ok(Json.obj("projecthistories" -> Json.toJson(hs)))
        case None => Ok(Json.obj("projecthistories" -> Json.toJson(List.empty[ProjectHistory]))) // list() returns empty array, not error
      }

    } catch {
      // Only parse errors are turned into a 400; any other exception from the model propagates.
      case e: java.text.ParseException =>
        BadRequest(Json.toJson(Map("error" -> "Invalid date format."))) // returns 400 Bad request
    }
  }}

  def post = SubjectPresent(new MyDeadboltHandler()) {Action { implicit request =>
    val jsonObject = request.body.asJson // JSON
    // asJson is None when the body is not JSON, which falls through to the "invalid json"
    // response.
    jsonObject.map { json =>
      json.validate[ProjectHistory] match {
        case s: JsSuccess[ProjectHistory] => {
          val pjthst: ProjectHistory = s.get
          logger.debug("id = " + pjthst.id)

          // The result of addHistory is not inspected, so any body that validates gets a 200.
          model.addHistory(pjthst)

          Ok(JsNull)  // returns 200
        }
        case e: JsError => {
          // error handling flow
          logger.debug("error = " + e.toString())
          BadRequest(Json.toJson(Map("error" -> "cannot get Project from '%s'".format(json.toString)))) // returns 400 Bad request
        }
      }
    }.getOrElse {
      BadRequest(Json.toJson(Map("error" -> "invalid json")))
    }
  }}

  def delete(id: String) = SubjectPresent(new MyDeadboltHandler()) {Action { implicit request =>
    logger.debug("id = " + id)

    // The model's numeric code is translated: 202 becomes 204 No Content, and any unlisted code
    // becomes 400.
    model.delHistory(id) match {
      case 200 => Ok(JsNull) // 200
      case 202 => NoContent // 204
      case 503 => ServiceUnavailable(Json.toJson(Map("error"->"service unavailable"))) // 503
      case _ => BadRequest(Json.toJson(Map("error"->"bad request"))) // 400
    }
  }}
}
object ProjectHistories extends Controller with ProjectHistories
