package gardenex.controllers

import be.objectify.deadbolt.scala.DeadboltActions
import gardenex.models.{HBaseTeamModel, MemoryTeamModel, Team, TeamModel}
import gardenex.security.MyDeadboltHandler
import org.slf4j.{Logger, LoggerFactory}
import play.api.Play
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc._

/**
  * A REST API to list teams.
  */
trait Teams extends DeadboltActions {
  this: Controller =>
  val logger: Logger = LoggerFactory.getLogger(this.getClass)
  /**
   * When the gardenex.testMode key is absent, this defaults to true, so the in-memory model is
   * used unless the key is set to false.
   */
  val testMode: Boolean = Play.configuration(Play.current).getBoolean("gardenex.testMode").getOrElse(true)
  val teamModel: TeamModel = if (testMode) MemoryTeamModel else HBaseTeamModel

  /**
   * Paths must follow Team.unapply's field order; None fields are left out of the JSON.
   */
  implicit val teamWrites: Writes[Team] = (
      (JsPath \ "teamCode").write[String] and
      (JsPath \ "teamName").write[String] and
      (JsPath \ "divCode").write[String] and
      (JsPath \ "groupCode").writeNullable[String] and
      (JsPath \ "teamExists").writeNullable[String] and
      (JsPath \ "updateDate").writeNullable[Double]
    )(unlift(Team.unapply))

  /**
    * get team information by div code
    * @param divCode div code
    */
  def list(divCode: Option[String] = None) = SubjectPresent(new MyDeadboltHandler) {
    Action { request =>
      teamModel.getTeams(divCode) match {
        case Some(d) => Ok(Json.obj("teams" -> Json.toJson(d)))
        // No teams still returns 200 with an empty "teams" array, so clients always get the same
        // shape.
        case None => Ok(Json.obj("teams" -> Json.toJson(List.empty[Team])))
      }
    }
  }
}

object Teams extends Controller with Teams
