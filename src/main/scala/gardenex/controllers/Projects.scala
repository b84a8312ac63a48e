/*
 * Serves project records as JSON over HTTP behind Deadbolt checks: any subject that is present may
 * list or fetch projects, while adding or deleting needs the admin or manager role. The store
 * behind `model` is picked once from configuration when the controller is created, and every
 * action calls it. The writer emits project fields flat, but the reader expects them nested under
 * "project", so a fetched response body can be posted back as it is.
 */
package gardenex.controllers

import gardenex.security.MyDeadboltHandler
import play.api._
import play.api.Play.current
import play.api.mvc.{Action, Controller}
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import gardenex.models.{HBaseProjectModel, Project, MemoryProjectModel, ProjectModel}
import be.objectify.deadbolt.scala.DeadboltActions

trait Projects extends DeadboltActions {
  this: Controller =>

  val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(this.getClass)
  /**
   * An absent setting counts as true, which selects the in-memory model.
   */
  val testMode: Boolean = Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)
  val model: ProjectModel = if (testMode) MemoryProjectModel else HBaseProjectModel

  implicit val projectWrites: Writes[Project] = (
    (JsPath \ "pjtCode").write[String] and
      (JsPath \ "pjtName").writeNullable[String] and
      (JsPath \ "mainContName").writeNullable[String] and
      (JsPath \ "contStartDate").writeNullable[String] and
      (JsPath \ "contEndDate").writeNullable[String] and
      (JsPath \ "pjtDesc").writeNullable[String] and
      (JsPath \ "updateDate").writeNullable[Double] and
      (JsPath \ "pclassCode").writeNullable[String] and
      (JsPath \ "pclassDesc").writeNullable[String] and
      (JsPath \ "divCode").writeNullable[String] and
      (JsPath \ "divName").writeNullable[String] and
      (JsPath \ "pstatusCode").writeNullable[String] and
      (JsPath \ "pstatusDesc").writeNullable[String] and
      (JsPath \ "cstatusCode").writeNullable[String] and
      (JsPath \ "cstatusDesc").writeNullable[String]
    )(unlift(Project.unapply))

  /**
   * Only pjtCode is required; any other missing field becomes None, and a missing pjtCode makes
   * validation return JsError.
   */
  implicit val projectReads: Reads[Project] = (
    (JsPath \ "project" \ "pjtCode").read[String] and
      (JsPath \ "project" \ "pjtName").readNullable[String] and
      (JsPath \ "project" \ "mainContName").readNullable[String] and
      (JsPath \ "project" \ "contStartDate").readNullable[String] and
      (JsPath \ "project" \ "contEndDate").readNullable[String] and
      (JsPath \ "project" \ "pjtDesc").readNullable[String] and
      (JsPath \ "project" \ "updateDate").readNullable[Double] and
      (JsPath \ "project" \ "pclassCode").readNullable[String] and
      (JsPath \ "project" \ "pclassDesc").readNullable[String] and
      (JsPath \ "project" \ "divCode").readNullable[String] and
      (JsPath \ "project" \ "divName").readNullable[String] and
      (JsPath \ "project" \ "pstatusCode").readNullable[String] and
      (JsPath \ "project" \ "pstatusDesc").readNullable[String] and
      (JsPath \ "project" \ "cstatusCode").readNullable[String] and
      (JsPath \ "project" \ "cstatusDesc").readNullable[String]
    )(Project)

  /**
   * If the model returns None, the response is an empty array, so the "projects" key is always
   * present.
   */
  def list = SubjectPresent(new MyDeadboltHandler)(Action { request => {
    model.getProjectList match {
      case Some(pjts) => Ok(Json.obj("projects" -> Json.toJson(pjts)))
      case _          => Ok(Json.obj("projects" -> Json.toJson(List.empty[Project])))
    }
  }})

  /**
   * cols is passed to the model unchanged and defaults to null; an unknown id still gets 200 with
   * a JSON null body, not 404.
   */
  def get(id: String, cols: String = null) = SubjectPresent(new MyDeadboltHandler)(Action { request => {
    model.getProject(id, cols) match {
      case Some(p) => Ok(Json.obj("project" -> Json.toJson(p)))
      case _       => Ok(JsNull)
    }
  }})

  /**
   * Within each array every role is required, and any one array is enough, so either admin or
   * manager passes.
   */
  def post = Restrict(List(Array("admin"), Array("manager")), new MyDeadboltHandler())(Action { request => {
    // asJson is None when the body is not parsed as JSON, which leads to the "invalid json" 400.
    request.body.asJson.map { json => {
      json.validate[Project] match {
        case result: JsSuccess[Project] => {
          val pjt: Project = result.get
          logger.debug("### pjtCode = " + pjt.pjtCode)
          // The result of addProject is not checked, so the reply is 200 in every case.
          model.addProject(pjt)
          Ok(JsNull)
        }
        case e: JsError => {
          logger.debug("error = " + e.toString)
          BadRequest(Json.toJson(Map("error" -> "cannot get Project from '%s'".format(json.toString))))
        }
      }
    }}.getOrElse {
      BadRequest(Json.toJson(Map("error" -> "invalid json")))
    }
  }})

  def delete(id: String) = Restrict(List(Array("admin"), Array("manager")), new MyDeadboltHandler())(Action { request => {
    logger.debug("id = " + id)
    // The model's integer status maps to a response, for example 202 becomes 204 No Content and
    // 503 passes through, while any other value gives 400.
    model.delProject(id) match {
      case 200 => Ok(JsNull)
      case 202 => NoContent
      case 503 => ServiceUnavailable(Json.toJson(Map("error" -> "service unavailable")))
      case _ => BadRequest(Json.toJson(Map("error" -> "bad request")))
    }
  }})
}

/**
 * Mixing in Controller satisfies the trait's self-type.
 */
object Projects extends Controller with Projects
