/*
 * Serves month-range queries over per-division, per-month man-month records through one trait with
 * two singleton implementations. The in-memory one loads a tab-separated file once, when the
 * object initializes, into a map keyed by division code, and filters it by parsed month. The HBase
 * one scans a row-key range from fromMonth up to the month after toMonth. It converts the returned
 * rows through toStatisticsList. Its getSummaries adds up man-months per division from the same
 * kind of scan.
 */
package gardenex.models

import play.api.libs.json._
import play.api.Play.current
import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer
import java.nio.charset.StandardCharsets
import java.util.{Date, Calendar}
import java.nio.file.{Paths, Files}
import java.text.SimpleDateFormat
import play.api.Play
import gardenex.models.hbase._
import gardenex.hbase.HBaseUtil
import org.slf4j.{Logger, LoggerFactory}

/**
 * 各作業区分ごとの統計情報を扱うモデル
 */
case class DivisionStatistics(id: String, divCode: String, pjtCode: String, yearMonth: String, manMonth: Long)

/**
 * 作業区分の工数サマリ
 * 作業区分ごとの合計工数を保持する。
 */
case class DivisionSum(divCode: String, manMonth: Long)

trait DivisionStatisticsModel {

  /**
   * ロガーを取得する
   */
  val logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * 指定した条件に合致した作業区分統計情報を取得する。
   * @param fromMonth 統計情報取得 From 年月
   * @param toMonth 統計情報取得 To 年月
   * @param divCode 作業区分コード
   * @return 作業区分の配列
   */
  def getStatistics(fromMonth: Date, toMonth: Date, divCode: String): Option[List[DivisionStatistics]]

  /**
   * 作業区分の工数サマリを取得する。
   * @param fromMonth 統計情報対象年月 From
   * @param toMonth 統計情報対象年月 To
   * @return 作業区分の工数サマリを含む配列
   */
  def getSummaries(fromMonth: Date, toMonth: Date): Option[List[DivisionSum]]
}

/**
 * メモリ上にデータを保持するモック実装
 */
object MemoryDivisionStatisticsModel extends DivisionStatisticsModel {

  /**
   * A def, so each call builds a new formatter and no SimpleDateFormat instance is shared between
   * threads.
   */
  def sdf = new SimpleDateFormat("yyyyMM")

  /**
   * Filled only by the loading loop below while the object initializes.
   */
  val statsMap = collection.mutable.Map[String, ListBuffer[DivisionStatistics]]()

  /**
   * The relative path resolves against the working directory, and a read failure throws out of
   * object initialization.
   */
  val lines = Files.readAllLines(Paths.get("data/stats/stats-division.tsv"), StandardCharsets.UTF_8).asScala
  lines.foreach(line => {
    val columns = line.split("\t")
    // Lines with fewer than six tab-separated fields are skipped silently, and fields after the
    // sixth are ignored.
    if (columns.length > 5) {
      val id = columns(0)
      val divCode = columns(1)
      val pjtCode = columns(2)
      val year = columns(3)
      val month = columns(4)
      // A non-numeric value throws NumberFormatException and aborts the whole load; the Int is
      // widened to Long.
      val manMonth = Integer.parseInt(columns(5))
      // For example, year "2015" and month "04" give "201504", which sdf parses as 2015-04-01.
      val yearMonth = new StringBuilder(year).append(month).toString

      val stats = new DivisionStatistics(id, divCode, pjtCode, yearMonth, manMonth)
      // The first record of a division creates its buffer; later ones are appended in file order.
      statsMap.get(divCode) match {
        case None => {
          val list = ListBuffer[DivisionStatistics]()
          list += stats
          statsMap.put(divCode, list)
        }
        case Some(list) => list += stats
      }
    }
  })

  /**
   * Returns None for an unknown division code, otherwise Some of a list that may be empty.
   */
  def getStatistics(fromMonth: Date, toMonth: Date, divCode: String): Option[List[DivisionStatistics]] = {
    // after/before は境界を含まないため前後に1か月広げる
    val cal = Calendar.getInstance
    cal.setTime(fromMonth)
    // Traced with first-of-month dates: a fromMonth of 2015-04-01 becomes 2015-03-01, so record
    // 201503 (equal, not after) is excluded and 201504 is kept.
    cal.add(Calendar.MONTH, -1)
    val from = cal.getTime
    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, 1)
    val to = cal.getTime

    statsMap.get(divCode) match {
      case None => None
      // A yearMonth that does not parse throws ParseException out of this call.
      case Some(stats) => Some(stats.filter(stats => sdf.parse(stats.yearMonth).after(from) && sdf.parse(stats.yearMonth).before(to)).toList)
    }
  }

  def getSummaries(fromMonth: Date, toMonth: Date): Option[List[DivisionSum]] = {
    val summaryList = ListBuffer[DivisionSum]()
    // after/before は境界を含まないため前後に1か月広げる
    val cal = Calendar.getInstance
    cal.setTime(fromMonth)
    cal.add(Calendar.MONTH, -1)
    val from = cal.getTime
    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, 1)
    val to = cal.getTime

    // Every loaded division is visited, so a division with no record in range still appears with
    // total 0; result order follows map iteration.
    for ((divCode, stats) <- statsMap) {
      val filteredStats = stats.filter(stats => sdf.parse(stats.yearMonth).after(from) && sdf.parse(stats.yearMonth).before(to))
      // 工数の合計を求める
      var totalManMonth = 0L
      filteredStats.foreach(stats => totalManMonth += stats.manMonth)
      summaryList += new DivisionSum(divCode, totalManMonth)
    }

    Some(summaryList.toList)
  }
}

/**
 * HBase上にデータを保持する実装
 */
object HBaseDivisionStatisticsModel extends DivisionStatisticsModel with HBaseModelReadWrite {

  override val logger: Logger = LoggerFactory.getLogger(this.getClass)

  val TABLE = "stats_division"
  /**
   * The scan's start and stop keys are built with this format, so the range assumes row keys sort
   * by a "yyyy:MM" prefix.
   */
  def sdf = new SimpleDateFormat("yyyy:MM")

  def getStatistics(fromMonth: Date, toMonth: Date, divCode: String): Option[List[DivisionStatistics]] = {
    logger.debug("fromMonth: %s, toMonth: %s, divCode: %s".format(sdf.format(fromMonth), sdf.format(toMonth), divCode))
    val cal = Calendar.getInstance
    cal.setTime(toMonth)
    // The scanner's end row is exclusive, so a range of 2015-04 to 2015-06 scans from "2015:04" up
    // to, but not including, "2015:07".
    cal.add(Calendar.MONTH, 1)
    val from = sdf.format(fromMonth).getBytes
    val to = sdf.format(cal.getTime).getBytes
    // A RowFilter with EQUAL and a SubstringComparator keeps only rows whose key contains divCode
    // anywhere.
    val comparator = ByteArrayComparableModel("SubstringComparator", divCode)
    val filter = FilterModel("RowFilter", Some("EQUAL"), Some(comparator))
    val strFilter = Json.toJson(filter).toString()
    // Rows fetched per scanner batch; defaults to 2048 when the setting is absent.
    val size = Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    val paramColumns = Array(
      "all:div_code".getBytes,
      "all:pjt_code".getBytes,
      "all:pjt_year".getBytes,
      "all:pjt_month".getBytes,
      "all:man_month".getBytes
    )

    val scanFilter = ScannerModel(Some(from), Some(to), Some(paramColumns), Some(size), filter = Some(strFilter))
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None => {
        // 失敗
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      }
      case Some(lo) => {
        // 成功
        logger.debug("### location: " + lo)
        // A failure to create or read the scanner yields None, and so does an empty row set,
        // through toStatisticsList.
        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) => toStatisticsList(rowSet)
          case None => None
        }
      }
    }
  }

  def getSummaries(fromMonth: Date, toMonth: Date): Option[List[DivisionSum]] = {
    logger.debug("### fromMonth: %s, toMonth: %s".format(sdf.format(fromMonth), sdf.format(toMonth)))
    val summaryList = ListBuffer[DivisionSum]()
    // Keyed by division code; only divisions with at least one scanned row appear, unlike the
    // in-memory version.
    val summaryMap = collection.mutable.Map[String, Long]()

    val cal = Calendar.getInstance
    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, 1)
    val from = sdf.format(fromMonth).getBytes
    val to = sdf.format(cal.getTime).getBytes
    val size = Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    // Only these two columns are fetched, so the intermediate records carry a null project code
    // and a yearMonth of "nullnull"; only divCode and manMonth are used here.
    val paramColumns = Array(
      "all:div_code".getBytes,
      "all:man_month".getBytes
    )
    val scanFilter = ScannerModel(Some(from), Some(to), Some(paramColumns), Some(size))
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None => {
        // 失敗
        logger.warn("### location: None")
        None
      }
      case Some(lo) => {
        // 成功
        logger.debug("### location: " + lo)
        val statsList = HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) => toStatisticsList(rowSet)
          case None => None
        }
        statsList match {
          case None => None
          case Some(stats) => {
            stats.foreach {
              stats => {
                val divCode = stats.divCode
                summaryMap.get(divCode) match {
                  case None => summaryMap.put(divCode, stats.manMonth)
                  // For example, rows A=3, A=5 and B=2 leave A mapped to 8 and B to 2.
                  case Some(sum) => summaryMap.put(divCode, sum + stats.manMonth)
                }
              }
            }
            for ((divCode, sum) <- summaryMap) {
              summaryList += DivisionSum(divCode, sum)
            }
            Some(summaryList.toList)
          }
        }
      }
    }
  }

  private def toStatisticsList(rowSet: RowSetModel): Option[List[DivisionStatistics]] = {
    rowSet.rows match {
      // An empty scan gives None, not Some(Nil).
      case Nil => None
      case rows => {
        val list = ListBuffer[DivisionStatistics]()
        logger.debug("### row count: " + rows.length)
        for (i <- 0 until rows.length) {
          // A column missing from a row leaves its field null, or 0 for man_month.
          var div_code: String = null
          var pjt_code: String = null
          var pjt_year: String = null
          var pjt_month: String = null
          var man_month: Long = 0
          // The row key is decoded with the platform default charset and becomes the record id.
          val key = new String(rows(i).key)
          val cells = rows(i).cells
          for (cell <- cells) {
            val colName = new String(cell.column)
            colName match {
              case "all:div_code" => div_code = new String(cell.value, "UTF-8")
              case "all:pjt_code" => pjt_code = new String(cell.value, "UTF-8")
              case "all:pjt_year" => pjt_year = new String(cell.value, "UTF-8")
              case "all:pjt_month" => pjt_month = new String(cell.value, "UTF-8")
              // A non-numeric value throws NumberFormatException and fails the whole conversion.
              case "all:man_month" => man_month = new String(cell.value, "UTF-8").toLong
              // Unexpected columns are only logged; the row is still added.
              case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
            }
          }
          // Year "2015" and month "04" give "201504", the same shape as the in-memory yearMonth.
          list += DivisionStatistics(key, div_code, pjt_code, "%s%s".format(pjt_year, pjt_month), man_month)
        }
        Some(list.toList)
      }
    }
  }
}
