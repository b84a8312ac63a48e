/*
 * Serves monthly man-month figures per project, and per-project totals over a month range, from
 * two interchangeable sources behind one trait. The in-memory object loads a tab-separated file
 * once, when the object is first used, and filters it by parsing each record's "yyyyMM" month. The
 * HBase object turns the month range into a row-key scan through HBaseUtil and converts the
 * returned rows into the same case class. Both getSummaries implementations add up manMonth per
 * project code in a mutable map and return the totals in that map's iteration order.
 */
package gardenex.models

import java.nio.file.{ Paths, Files }
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.Calendar
import java.text.SimpleDateFormat
import collection.JavaConverters._
import org.slf4j.{ Logger, LoggerFactory }
import play.api._
import play.api.Play.current
import play.api.libs.json.Json
import gardenex.hbase._
import gardenex.models.hbase._

/**
 * month is year and month joined with no separator, e.g. "2014" and "03" give "201403"; in the
 * HBase model id is the row key.
 */
case class ProjectStatistics(id: String, projectCode: String, month: String, manMonth: Long)

case class ProjectSum(pjtCode: String, manMonth: Long)

trait ProjectStatisticsModel {
  def getStatistics(fromMonth: Date, toMonth: Date, projectCode: Option[String] = None): Option[List[ProjectStatistics]]
  def getSummaries(fromMonth: Date, toMonth: Date): Option[List[ProjectSum]]

  val logger: Logger = LoggerFactory.getLogger(this.getClass)
}

object MemoryProjectStatisticsModel extends ProjectStatisticsModel {
  import scala.collection.mutable.ListBuffer

  /**
   * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
   * callers.
   */
  def sdf = new SimpleDateFormat("yyyyMM")

  val projectStats: ListBuffer[ProjectStatistics] = ListBuffer()

  /**
   * Runs when the object is initialized; if the file is missing or unreadable, the first access to
   * the object throws.
   */
  val lines = Files.readAllLines(Paths.get("data/stats/stats-project.tsv"), StandardCharsets.UTF_8).asScala
  for (line <- lines) {
    val columns = line.split("\t")
    // Lines with fewer than five columns, such as blank lines, are skipped without notice.
    if (columns.length > 4) {
      val id = columns(0)
      val pjtCode = columns(1)
      val year = columns(2)
      val month = columns(3)
      // A non-numeric fifth column throws NumberFormatException and aborts loading.
      val manMonth = Integer.parseInt(columns(4))
      val yearMonth = new StringBuilder().append(year).append(month).toString
      val stats = ProjectStatistics(id, pjtCode, yearMonth, manMonth)
      projectStats += stats
    }
  }
    
  def getStatistics(fromMonth: Date, toMonth: Date, projectCode: Option[String] = None): Option[List[ProjectStatistics]] = {
    // create calendar instance to manipulate date
    val cal = Calendar.getInstance()
    // adjust one month before fromMonth
    cal.setTime(fromMonth)
    // after and before are strict, so the window is widened by a month on each side. With
    // fromMonth 2014-03-01 and toMonth 2014-05-01, from is 2014-02-01 and to is 2014-06-01, so
    // records 201403 to 201405 pass.
    cal.add(Calendar.MONTH, -1)
    val from = cal.getTime
    // adjust one month after toMonth
    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, 1)
    val to = cal.getTime

    projectCode match {
      // Each record's month is parsed for every call; a month string that does not parse throws
      // ParseException.
      case None => Some(projectStats.filter { s: ProjectStatistics => sdf.parse(s.month).after(from) && sdf.parse(s.month).before(to) }.toList)
      case Some(pcode) => Some(projectStats.filter { s: ProjectStatistics => s.projectCode.equals(pcode) && sdf.parse(s.month).after(from) && sdf.parse(s.month).before(to) }.toList)
    }
  }

  /**
   * Uses the same month window as getStatistics but covers all projects.
   */
  def getSummaries(fromMonth: Date, toMonth: Date): Option[List[ProjectSum]] = {
    import collection.mutable.{ Map => MMap }
    val summaryList: ListBuffer[ProjectSum] = ListBuffer()
    val summaryMap = MMap[String, Long]()

    // create calendar instance to manipulate date
    val cal = Calendar.getInstance()
    // adjust one month before fromMonth
    cal.setTime(fromMonth)
    cal.add(Calendar.MONTH, -1)
    val from = cal.getTime
    // adjust one month after toMonth
    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, 1)
    val to = cal.getTime

    val filteredStats = projectStats.filter { s: ProjectStatistics => sdf.parse(s.month).after(from) && sdf.parse(s.month).before(to) }
    filteredStats.foreach { s: ProjectStatistics =>
      // The first record for a code stores its value and later ones add to it, e.g. 3 then 5 gives
      // 8.
      summaryMap.get(s.projectCode) match {
          case None => summaryMap.put(s.projectCode, s.manMonth)
          case Some(sum) => summaryMap.put(s.projectCode, sum + s.manMonth)
        }
    }

    // Result order follows the hash map's iteration, not the file's order.
    for (statsTuple <- summaryMap) {
      summaryList += ProjectSum(statsTuple._1, statsTuple._2)
    }

    Some(summaryList.toList)
  }
}

/*
 * Rows of 'stats_project' hold the columns
 * all:pjt_code, all:pjt_year, all:pjt_month and all:man_month.
 */
object HBaseProjectStatisticsModel extends ProjectStatisticsModel with HBaseModelReadWrite {
  import scala.collection.mutable.ListBuffer

  override val logger: Logger = LoggerFactory.getLogger(this.getClass)

  val TABLE = "stats_project"

  /**
   * Row keys begin with "yyyy:MM", so the requested range gives the scan's start and end rows.
   */
  def sdf = new SimpleDateFormat("yyyy:MM")

  /**
   * Scans rows whose key lies in the month range, optionally narrowed to a project code. Returns
   * None when the scanner cannot be created, the scan yields nothing, or no rows match.
   */
  override def getStatistics(fromMonth: Date, toMonth: Date, projectCode: Option[String] = None): Option[List[ProjectStatistics]] = {
    logger.debug("fromMonth: %s, toMonth: %s, projectCode: %s".format(sdf.format(fromMonth), sdf.format(toMonth), projectCode))

    // get batching size from conf file
    val size = Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    // specify columns to get
    val paramColumns = Array("all:pjt_code".getBytes, "all:pjt_year".getBytes, "all:pjt_month".getBytes, "all:man_month".getBytes)
    val cal = Calendar.getInstance
    cal.setTime(toMonth)
    // The end row is exclusive: the month after toMonth keeps toMonth's rows in range.
    cal.add(Calendar.MONTH, 1)
    // The start row is inclusive: March 2014 to May 2014 scans keys from "2014:03" up to, but not
    // including, "2014:06".
    val from = sdf.format(fromMonth).getBytes
    val to = sdf.format(cal.getTime).getBytes
    val filter = projectCode match {
      // null marks the absence of a filter and is checked when the scanner model is built.
      case None => null
      case Some(pjtCode) => {
        // Substring comparison on the whole row key: any row whose key contains pjtCode anywhere
        // passes.
        val comparator = ByteArrayComparableModel("SubstringComparator", pjtCode)
        FilterModel("RowFilter", Some("EQUAL"), Some(comparator))
      }
    }
    val scanFilter =
      if (filter != null) {
        // The filter is sent to the scanner as a JSON string produced with filterModelWrites.
        val strFilter = Json.toJson(filter)(filterModelWrites).toString
        ScannerModel(Some(from), Some(to), batch = Some(size), filter = Some(strFilter), columns = Some(paramColumns))
      } else {
        ScannerModel(Some(from), Some(to), batch = Some(size), columns = Some(paramColumns))
      }
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None =>
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      case Some(scannerLocation) =>
        logger.debug("### location: " + scannerLocation)
        HBaseUtil.scanDistinct(scannerLocation) match {
          case None =>
            None
          case Some(rowSet) =>
            toStatisticsList(rowSet)
        }
    }
  }

  /**
   * Reads only the code and man-month columns and ignores any project code. It returns None when
   * the scanner or the scan fails or the range holds no rows.
   */
  override def getSummaries(fromMonth: Date, toMonth: Date): Option[List[ProjectSum]] = {
    logger.debug("fromMonth: %s, toMonth: %s".format(sdf.format(fromMonth), sdf.format(toMonth)))

    import collection.mutable.{ Map => MMap }
    val summaryList: ListBuffer[ProjectSum] = ListBuffer()
    val summaryMap = MMap[String, Long]()

    // get batching size from conf file
    val size = Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    val cal = Calendar.getInstance
    cal.setTime(toMonth)
    cal.add(Calendar.MONTH, 1)
    val from = sdf.format(fromMonth).getBytes
    val to = sdf.format(cal.getTime).getBytes

    // specify columns to get
    val paramColumns = Array("all:pjt_code".getBytes, "all:man_month".getBytes)
    val scanFilter = ScannerModel(Some(from), Some(to), batch = Some(size), columns = Some(paramColumns))
    val statsList = HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None =>
        logger.warn("### location: None")
        None
      case Some(scannerLocation) =>
        logger.debug("### location: " + scannerLocation)
        HBaseUtil.scanDistinct(scannerLocation) match {
          case None =>
            None
          case Some(rowSet) =>
            toStatisticsList(rowSet)
        }
    }

    // Sums per project in the same way as the in-memory model.
    statsList match {
      case None => None
      case Some(stats) => {
        for (pstats <- stats) {
          val pjtCode = pstats.projectCode
          summaryMap.get(pjtCode) match {
            case None => summaryMap.put(pjtCode, pstats.manMonth)
            case Some(sum) => summaryMap.put(pjtCode, sum + pstats.manMonth)
          }
        }

        for (statsTuple <- summaryMap) {
          summaryList += ProjectSum(statsTuple._1, statsTuple._2)
        }

        Some(summaryList.toList)
      }
    }
  }

  /**
   * An empty row set gives None rather than an empty list, so callers cannot tell "no rows" apart
   * from a failed scan.
   */
  private def toStatisticsList(rowSet: RowSetModel): Option[List[ProjectStatistics]] = {
    val rows = rowSet.rows
    if (!rows.isEmpty) {
      val list = ListBuffer[ProjectStatistics]()
      logger.debug("### row count: " + rows.length)
      for (i <- 0 until rows.length) {
        // Columns missing from a row stay at these defaults: a null code, "null" inside month,
        // e.g. "2014null", and 0 man-months.
        var pjtCode: String = null
        var pjtYear: String = null
        var pjtMonth: String = null
        var manMonth: Long = 0L

        // The key is decoded with the platform default charset, while cell values are decoded as
        // UTF-8.
        val key = new String(rows(i).key)
        val cells = rows(i).cells
        for (cell <- cells) {
          val colName = new String(cell.column)
          colName match {
            case "all:pjt_code" => pjtCode = new String(cell.value, "UTF-8")
            case "all:pjt_year" => pjtYear = new String(cell.value, "UTF-8")
            case "all:pjt_month" => pjtMonth = new String(cell.value, "UTF-8")
            // A non-numeric man_month value throws NumberFormatException and ends the whole
            // conversion.
            case "all:man_month" => manMonth = new String(cell.value, "UTF-8").toLong
            // Unexpected columns are logged and otherwise ignored.
            case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
          }
        }
        // Joins year and month into the same "yyyyMM" form the in-memory model uses, e.g. "2014"
        // and "03" give "201403".
        list.append(ProjectStatistics(key, pjtCode, "%s%s".format(pjtYear, pjtMonth), manMonth))
      }
      Some(list.toList)
    } else {
      None
    }
  }
}
