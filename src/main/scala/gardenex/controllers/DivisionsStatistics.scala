/*
 * Serves two JSON endpoints, open only to the admin and director roles, that read division
 * man-month statistics over a month range. The model is chosen once, when the trait is built:
 * in-memory in test mode, HBase otherwise. Each request reads optional "from" and "to" months as
 * yyyyMM, defaulting to twelve years back and to now, then asks the model. An Option result of
 * None is sent as an empty list with status 200. A date that fails to parse gives a 400 error
 * instead.
 */
package gardenex.controllers

import play.api._
import play.api.Play.current
import play.api.mvc._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import be.objectify.deadbolt.scala.DeadboltActions
import gardenex.models.{MemoryDivisionStatisticsModel, HBaseDivisionStatisticsModel, DivisionStatistics, DivisionSum, DivisionStatisticsModel}
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar

trait DivisionsStatistics extends DeadboltActions {
  this: Controller =>

  val logger = LoggerFactory.getLogger(this.getClass)

  /**
   * A missing key counts as test mode, so the in-memory model is used unless the configuration
   * sets this to false.
   */
  val testMode = Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)

  val model: DivisionStatisticsModel = if (testMode) MemoryDivisionStatisticsModel else HBaseDivisionStatisticsModel

  /**
   * A month such as "201403" parses to the first of that month at midnight. Each use gets a
   * formatter of its own, since SimpleDateFormat is not thread-safe.
   */
  def sdf = new SimpleDateFormat("yyyyMM")

  /**
   * DivisionSum("D1", 5) renders as {"divCode":"D1","manMonth":5}. The fields bind to unapply's
   * tuple in order, so the paths must follow the case class's field order.
   */
  implicit val divisionSumWrites: Writes[DivisionSum] = (
    (JsPath \ "divCode").write[String] and
    (JsPath \ "manMonth").write[Long]
  )(unlift(DivisionSum.unapply))

  implicit val divisionStatisticsWrites: Writes[DivisionStatistics] = (
    (JsPath \ "id").write[String] and
    (JsPath \ "divCode").write[String] and
    (JsPath \ "pjtCode").write[String] and
    (JsPath \ "yearMonth").write[String] and
    (JsPath \ "manMonth").write[Long]
  )(unlift(DivisionStatistics.unapply))

  /**
   * Only ParseException is caught, so other failures from the model propagate out of the action.
   */
  def sum = Restrict(List(Array("admin"),Array("director")), new gardenex.security.MyDeadboltHandler()){
    Action{ request =>
      try{
        val currDate = new java.util.Date
        val cal = Calendar.getInstance
        // without "from", start 12 years back from now
        val from = request.getQueryString("from") match {
          // The default keeps the current month, day and time and moves only the year back by
          // twelve.
          case None => { cal.setTime(currDate); cal.add(Calendar.YEAR, -12); cal.getTime }
          case Some(m) => sdf.parse(m)
        }
        val to = request.getQueryString("to") match {
          case None => currDate
          // An explicit "to" such as "201403" becomes the first of that month at midnight, while
          // the default is the current instant.
          case Some(m) => sdf.parse(m)
        }
        model.getSummaries(from, to) match {
          case Some(su) => Ok(Json.obj("divisionsums" -> Json.toJson(su)))
          case None => Ok(Json.obj("divisionsums" -> Json.toJson(List.empty[DivisionSum])))
        }
      }catch{
        case e:java.text.ParseException =>
          BadRequest(Json.toJson(Map("error" -> "cannot parse date format")))
      }
    }
  }

  def list = Restrict(List(Array("admin"),Array("director")), new gardenex.security.MyDeadboltHandler()){
    Action{ request =>
      try{
        val currDate = new java.util.Date
        val cal = Calendar.getInstance
        // without "from", start 12 years back from now
        val from = request.getQueryString("from") match {
          case None => { cal.setTime(currDate); cal.add(Calendar.YEAR, -12); cal.getTime }
          case Some(m) => sdf.parse(m)
        }
        val to = request.getQueryString("to") match {
          case None => currDate
          case Some(m) => sdf.parse(m)
        }
        // Dates are parsed before divCode is checked, so a request with a bad date and no divCode
        // gets the date error.
        request.getQueryString("divCode") match {
          case None => BadRequest(Json.toJson(Map("error" -> "cannot find 'divCode' parameter")))
          case Some(divCode) =>
            model.getStatistics(from, to, divCode) match {
              case Some(sd) => Ok(Json.obj("divisionstats" -> Json.toJson(sd)))
              case None => Ok(Json.obj("divisionstats" -> Json.toJson(List.empty[DivisionStatistics])))
            }
        }
      }catch{
        case e:java.text.ParseException =>
          BadRequest(Json.toJson(Map("error" -> "cannot parse date format")))
      }
    }
  }

}

/**
 * Extending Controller satisfies the trait's self-type and gives a single instance holding one
 * model.
 */
object DivisionsStatistics extends Controller with DivisionsStatistics
