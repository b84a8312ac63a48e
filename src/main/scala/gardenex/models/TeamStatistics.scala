/*
 * Loads monthly man-month statistics per team and returns one team's records inside a month range,
 * through two implementations of a single trait. The in-memory object reads a tab-separated file
 * once, at initialization, into a map from team code to records. The HBase object scans a row-key
 * range with a substring row filter on the team code, then turns each row's cells into one record.
 * Both build yearMonth by joining year and month text, and both return None when the team has no
 * data.
 */
package gardenex.models

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}
import java.text.SimpleDateFormat
import java.util.{Calendar, Date}

import scala.collection.mutable.{ListBuffer, Map}

import org.slf4j.LoggerFactory

import play.api.Play
import play.api.libs.json.Json

import gardenex.hbase.HBaseUtil
import gardenex.models.hbase.{ByteArrayComparableModel, FilterModel, HBaseModelReadWrite, RowSetModel, ScannerModel}

case class TeamStatistics(
  id: String,
  teamCode: String,
  pjtCode: String,
  yearMonth: String,
  manMonth: Long
)

trait TeamStatisticsModel {

  val logger = LoggerFactory.getLogger(this.getClass)

  def getStatistics(fromMonth: Date, toMonth: Date, teamCode: String): Option[List[TeamStatistics]]

}

/**
 * チーム統計モデル - インメモリ
 */
object MemoryTeamStatisticsModel extends TeamStatisticsModel {

  def sdf = new SimpleDateFormat("yyyyMM")

  /**
   * Filled only by the loading loop below, so later file changes are not seen.
   */
  val statsMap = Map[String, ListBuffer[TeamStatistics]]()

  import scala.collection.JavaConverters._
  val lines = Files.readAllLines(Paths.get("data/stats/stats-team.tsv"), StandardCharsets.UTF_8).asScala

  lines foreach { line =>
    val columns = line.split("\t")
    // Lines with fewer than six columns are skipped; a non-numeric sixth column makes parseInt
    // throw during object initialization.
    if (columns.length > 5) {
      val id = columns(0)
      val teamCode = columns(1)
      val pjtCode = columns(2)
      val year = columns(3)
      val month = columns(4)
      val manMonth = Integer.parseInt(columns(5))

      val yearMonth = year + month
      val stats = TeamStatistics(id, teamCode, pjtCode, yearMonth, manMonth)

      // Keeps file order within each team's list.
      statsMap.get(teamCode) match {
        case None => {
          var list = new ListBuffer[TeamStatistics]
          list += stats
          statsMap.put(teamCode, list)
        }
        case Some(list) => list += stats
      }
    }
  }

  override def getStatistics(
    fromMonth: Date,
    toMonth: Date,
    teamCode: String
  ): Option[List[TeamStatistics]] = {

    // Each bound is widened by one month because the filter compares strictly. With first-of-month
    // dates, 2020-03 to 2020-05 become 2020-02 and 2020-06, so 202003 to 202005 pass and 202002
    // and 202006 fail.
    val cal = Calendar.getInstance

    cal.setTime(fromMonth)
    cal.add(Calendar.MONTH, -1)
    val from = cal.getTime

    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, +1)
    val to = cal.getTime

    statsMap.get(teamCode) match {
      // An unknown team gives None, while a known team with nothing in range gives Some of an
      // empty list.
      case None => { None }
      case Some(stats) => {
        Some(stats.filter { s =>
          (sdf.parse(s.yearMonth).after(from) && sdf.parse(s.yearMonth).before(to))
        }.toList)
      }
    }
  }
}

/**
 * チーム統計モデル - HBase
 */
object HBaseTeamStatisticsModel extends TeamStatisticsModel with HBaseModelReadWrite {

  override val logger = LoggerFactory.getLogger(this.getClass)

  val TABLE = "stats_team"

  def sdf = new SimpleDateFormat("yyyy:MM")

  def getStatistics(
    fromMonth: Date,
    toMonth: Date,
    teamCode: String
  ): Option[List[TeamStatistics]] = {

    logger.debug("fromMonth: %s, toMonth: %s, teamCode: %s".format(sdf.format(fromMonth), sdf.format(toMonth), teamCode))

    val cal = Calendar.getInstance

    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, +1)

    // 期間・チームを指定して統計情報のリストを取得
    val from = sdf.format(fromMonth).getBytes
    // The stop row is one month past toMonth, so keys starting with toMonth's yyyy:MM sort before
    // HBase's exclusive stop row.
    val to = sdf.format(cal.getTime).getBytes

    // Matches the team code anywhere in the row key, not only as a whole field.
    val comparator = new ByteArrayComparableModel("SubstringComparator", teamCode)
    val filter = FilterModel("RowFilter", Some("EQUAL"), Some(comparator))
    val strFilter = Json.toJson(filter).toString

    // バッチサイズ (未設定時は 2048)
    val size = Play.configuration(Play.current).getInt("dataworks.api.hbase.batch-size").getOrElse(2048)
    val paramColumns = Array("all:team_code".getBytes,
      "all:pjt_code".getBytes,
      "all:pjt_year".getBytes,
      "all:pjt_month".getBytes,
      "all:man_month".getBytes)
    // Restricts the scan to the five columns that toStatisticsList decodes.
    val scanFilter = new ScannerModel(Some(from), Some(to), Some(paramColumns), Some(size), filter=Some(strFilter))

    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None =>
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      case Some(lo) => {
        logger.debug("### location: " + lo)
        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) => toStatisticsList(rowSet)
          case None => None
        }
      }
    }
  }

  /**
   * Converts scanned rows to records, using each row key as the id. An empty row set gives None,
   * not an empty list.
   */
  private def toStatisticsList(rowSet: RowSetModel): Option[List[TeamStatistics]] = {

    val rows = rowSet.rows
    if (rows.isEmpty) {
      None
    } else {
      var list = ListBuffer[TeamStatistics]()
      logger.debug("### row count: " + rows.length)

      for (i <- 0 until rows.length) {
        // A column missing from a row leaves its field null, and manMonth stays 0. A missing year
        // or month puts the text "null" into yearMonth.
        var teamCode, pjtCode, pjtYear, pjtMonth: String = null
        var manMonth: Long = 0

        val key = new String(rows(i).key)
        val cells = rows(i).cells

        cells foreach { cell =>
          val colName = new String(cell.column)
          colName match {
            case "all:team_code" => teamCode = new String(cell.value, "UTF-8")
            case "all:pjt_code" => pjtCode = new String(cell.value, "UTF-8")
            case "all:pjt_year" => pjtYear = new String(cell.value, "UTF-8")
            case "all:pjt_month" => pjtMonth = new String(cell.value, "UTF-8")
            case "all:man_month" => manMonth = new String(cell.value, "UTF-8").toLong

            // Unexpected columns are logged, and the row is still kept.
            case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
          }
        }
        list += TeamStatistics(key, teamCode, pjtCode, "%s%s".format(pjtYear, pjtMonth), manMonth)
      }
      Some(list.toList)
    }
  }

}
