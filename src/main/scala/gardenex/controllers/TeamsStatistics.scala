/*
 * Serves per-team monthly statistics as JSON for a month range and only lets the admin or director
 * roles call it. The storage model is picked once from configuration: in-memory when test mode is
 * on or unset, HBase otherwise. The list action works out optional yyyyMM bounds, requires
 * teamCode, queries the model and writes the result with the TeamStatistics Writes.
 */
package gardenex.controllers

import java.text.{ParseException, SimpleDateFormat}
import java.util.{Calendar, Date}

import be.objectify.deadbolt.scala.DeadboltActions
import gardenex.models.{TeamStatistics, _}
import gardenex.security.MyDeadboltHandler
import org.slf4j.LoggerFactory
import play.api.Play
import play.api.libs.functional.syntax._
import play.api.libs.json.{Json, Writes, _}
import play.api.mvc._

trait TeamsStatistics extends DeadboltActions {
  this: Controller =>

  val logger = LoggerFactory.getLogger(this.getClass)

  /**
   * A missing key counts as true, so the in-memory model is used.
   */
  val testMode = Play.configuration(play.api.Play.current).getBoolean("gardenex.testMode").getOrElse(true)
  val model:TeamStatisticsModel = if (testMode) MemoryTeamStatisticsModel else HBaseTeamStatisticsModel

  /**
   * Each call builds a fresh SimpleDateFormat, so concurrent requests never share its mutable
   * parsing state.
   */
  def sdf = new SimpleDateFormat("yyyyMM")

  /**
   * Field order must match the tuple from TeamStatistics.unapply.
   */
  implicit val teamStatisticsWrites: Writes[TeamStatistics] = (
    (JsPath \ "id").write[String] and
      (JsPath \ "teamCode").write[String] and
      (JsPath \ "pjtCode").write[String] and
      (JsPath \ "yearMonth").write[String] and
      (JsPath \ "manMonth").write[Long]
    )(unlift(TeamStatistics.unapply))

  // チーム統計情報取得
  // /teamstats/?from="201405"&to="201504"&teamCode="002"
  def list = Restrict(List(Array("admin"), Array("director")), new MyDeadboltHandler()) {
    Action { implicit request =>
      try {
        // 月の妥当性・大小チェックは本来必要
        val currDate = new Date()
        val cal = Calendar.getInstance
        val from = request.getQueryString("from") match {
          case None => {
            cal.setTime(currDate)
            // The default start is twelve years before now, not twelve months.
            cal.add(Calendar.YEAR, -12)
            cal.getTime
          }
          case Some(m) => sdf.parse(m)
        }
        val to = request.getQueryString("to") match {
          case None => currDate
          case Some(m) => sdf.parse(m)
        }
        request.getQueryString("teamCode") match {
          // Dates are parsed first, so a bad date gives the date error even when teamCode is
          // absent.
          case None => BadRequest(Json.toJson(Map("error" -> "cannot find 'teamCode' parameter")))
          case Some(teamCode) =>
            model.getStatistics(from, to, teamCode) match {
              case Some(st) => Ok(Json.obj("teamstats" -> Json.toJson(st)))
              // No result from the model still returns 200, with an empty teamstats array.
              case None => Ok(Json.obj("teamstats" -> Json.toJson(List.empty[TeamStatistics])))
            }
        }
      } catch {
        case ex: ParseException => BadRequest(Json.toJson(Map("error" -> "cannot parse date format")))
      }
    }
  }
}

object TeamsStatistics extends Controller with TeamsStatistics
