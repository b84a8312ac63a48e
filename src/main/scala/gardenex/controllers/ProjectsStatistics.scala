/*
 * Serves two JSON endpoints, open only to the admin or director role, that report project
 * man-month figures over a month range: one gives totals per project, the other gives per-month
 * rows that can be filtered by project code. Both read optional "from" and "to" query parameters
 * in yyyyMM form, defaulting to twelve years back and to now. They then ask the statistics model
 * and wrap its result in a JSON object, turning a None result into an empty list. The model is
 * picked once from configuration: in-memory when test mode is on (the default if the key is
 * absent), HBase otherwise.
 */
package gardenex.controllers

import java.text.SimpleDateFormat
import java.util.{Calendar, Date}

import be.objectify.deadbolt.scala.DeadboltActions
import org.slf4j.LoggerFactory

import play.api._
import play.api.mvc.{Action, Controller}
import play.api.libs.json.{JsPath, Writes, Json}
import play.api.libs.functional.syntax._

import gardenex.models.{ProjectSum, ProjectStatistics, ProjectStatisticsModel, MemoryProjectStatisticsModel, HBaseProjectStatisticsModel}
import gardenex.security.MyDeadboltHandler

trait ProjectsStatistics extends DeadboltActions {
  this: Controller =>

  val logger = LoggerFactory.getLogger(this.getClass)

  val testMode = Play.configuration(Play.current).getBoolean("gardenex.testMode").getOrElse(true)
  val model: ProjectStatisticsModel = if (testMode) MemoryProjectStatisticsModel else HBaseProjectStatisticsModel

  /**
   * A def rather than a val, so each call builds a new formatter; SimpleDateFormat keeps mutable
   * parse state and is not thread-safe.
   */
  def sdf = new SimpleDateFormat("yyyyMM")

  implicit val projectSumWrites: Writes[ProjectSum] = (
    (JsPath \ "pjtCode").write[String] and
      (JsPath \ "manMonth").write[Long]
    )(unlift(ProjectSum.unapply))

  implicit val projectStatisticsWrites: Writes[ProjectStatistics] = (
    (JsPath \ "id").write[String] and
      (JsPath \ "pjtCode").write[String] and
      (JsPath \ "yearMonth").write[String] and
      (JsPath \ "manMonth").write[Long]
    )(unlift(ProjectStatistics.unapply))

  /**
   * Deadbolt treats each inner array as one role set, so holding either admin or director is
   * enough.
   */
  def sum = Restrict(List(Array("admin"), Array("director")), new MyDeadboltHandler()) {
    Action { request =>
      try {
        val currDate = new Date()
        val cal = Calendar.getInstance()
        val from = request.getQueryString("from") match {
          case None => {
            cal.setTime(currDate)
            // Subtracts twelve years from the current instant and keeps its day and time of day.
            cal.add(Calendar.YEAR, -12)
            cal.getTime
          }
          // A value such as "202403" parses to the first day of that month at local midnight.
          case Some(m) => sdf.parse(m)
        }
        val to = request.getQueryString("to") match {
          case None => currDate
          case Some(m) => sdf.parse(m)
        }

        model.getSummaries(from, to) match {
          case Some(su) => Ok(Json.obj("projectsums" -> Json.toJson(su)))
          case None => Ok(Json.obj("projectsums" -> Json.toJson(List.empty[ProjectSum])))
        }
      } catch {
        // Only date-parse failures become a 400 response; any other exception propagates.
        case e: java.text.ParseException => BadRequest(Json.toJson(Map("error" -> "cannot parse date format")))
      }
    }
  }

  def list = Restrict(List(Array("admin"), Array("director")), new MyDeadboltHandler()) {
    Action { request =>
      try {
        val currDate = new Date()
        val cal = Calendar.getInstance()
        val fromMonth = request.getQueryString("from")
        val toMonth = request.getQueryString("to")
        // Stays an Option; None is handed to the model unchanged.
        val projectCode = request.getQueryString("pjtCode")
        val from = fromMonth match {
          case None => {
            cal.setTime(currDate)
            cal.add(Calendar.YEAR, -12)
            cal.getTime
          }
          case Some(m) => sdf.parse(m)
        }
        val to = toMonth match {
          case None => currDate
          case Some(m) => sdf.parse(m)
        }

        model.getStatistics(from, to, projectCode) match {
          case Some(sp) => Ok(Json.obj("projectstats" -> Json.toJson(sp)))
          case None => Ok(Json.obj("projectstats" -> Json.toJson(List.empty[ProjectStatistics])))
        }
      } catch {
        case e: java.text.ParseException => BadRequest(Json.toJson(Map("error" -> "cannot parse date format")))
      }
    }
  }
}

object ProjectsStatistics extends Controller with ProjectsStatistics
