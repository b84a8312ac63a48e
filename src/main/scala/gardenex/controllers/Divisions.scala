/*
 * Serves a JSON listing of divisions, with their team codes, to requests that pass the Deadbolt
 * subject-present check. The division and team stores are chosen once from the testMode setting.
 * `list` reads both stores, matches teams to divisions by divCode onto rebuilt divisions, and
 * serializes the result with the implicit Writes below.
 */
package gardenex.controllers

import scala.collection.mutable.ListBuffer
import be.objectify.deadbolt.scala.DeadboltActions
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc._
import gardenex.models._
import gardenex.security.MyDeadboltHandler
import org.slf4j.LoggerFactory
import play.api.Play

trait Divisions extends DeadboltActions {
  this: Controller =>

  val logger = LoggerFactory.getLogger("gardenex")

  /**
   * A missing gardenex.testMode key counts as true, so the in-memory models are used unless the
   * setting is explicitly false.
   */
  val testMode = Play.current.configuration.getBoolean("gardenex.testMode").getOrElse(true)
  val divisionModel: DivisionModel = if (testMode) MemoryDivisionModel else HBaseDivisionModel
  val teamModel: TeamModel = if (testMode) MemoryTeamModel else HBaseTeamModel

  /**
   * writeNullable leaves a key out entirely when its Option is None rather than writing null, and
   * the field order must match Team.unapply.
   */
  implicit val teamWrites: Writes[Team] = (
    (JsPath \ "teamCode").write[String] and
    (JsPath \ "teamName").write[String] and
    (JsPath \ "divCode").write[String] and
    (JsPath \ "groupCode").writeNullable[String] and
    (JsPath \ "teamExists").writeNullable[String] and
    (JsPath \ "updateDate").writeNullable[Double])(unlift(Team.unapply))
    
  implicit val divisionWrites: Writes[Division] = (
    (JsPath \ "divCode").write[String] and
    (JsPath \ "divName").write[String] and
    (JsPath \ "divExists").writeNullable[String] and
    (JsPath \ "teams").writeNullable[List[String]] and
    (JsPath \ "updateDate").writeNullable[Double])(unlift(Division.unapply))
    
  def list = SubjectPresent(new MyDeadboltHandler)(Action { implicit request =>
    val divisions = divisionModel.getDivisions
    val teams = teamModel.getTeams().get
    val divisionsWithTeamCode:ListBuffer[Division] = ListBuffer()
    // attach the codes of each division's teams to a copy of the division
    divisions.getOrElse(Nil).foreach {division =>
      val teamCodeList:ListBuffer[String] = ListBuffer()
      teams.filter(team => team.divCode == division.divCode)
           .foreach(team => teamCodeList += team.teamCode)
      // The rebuilt division keeps only the code and name from the stored one, plus the collected
      // team codes; a division with no matching teams gets Some(Nil), written as an empty array.
      divisionsWithTeamCode += Division(division.divCode, division.divName, teams = Some(teamCodeList.toList))
    }
    // When the division store returns None, the response sets divisions to null and leaves out the
    // teams key altogether.
    divisions match {
      case None => Ok(Json.obj("divisions" -> JsNull))
      case Some(divisions) => Ok(Json.obj(
                                   "divisions" -> Json.toJson(divisionsWithTeamCode),
                                   "teams" -> Json.toJson(teams)))
    }
  })
    
}

object Divisions extends Controller with Divisions
