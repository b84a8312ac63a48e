/*
 * Keeps employees' monthly project-assignment records behind one trait, with an in-memory store
 * seeded from a tab-separated file and a store backed by the HBase table "pjt_perform_hst". Both
 * stores use an id made of email, year, month and project code joined by colons. Reads can be
 * narrowed to one month given as "yyyyMM". The memory store loads its file once, when the object
 * is first used. The HBase store turns records into row and cell models, and turns them back, on
 * every call.
 */
package gardenex.models

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}
import java.text.SimpleDateFormat

import gardenex.hbase.HBaseUtil
import gardenex.models.hbase._
import org.apache.commons.codec.binary.Base64
import org.slf4j.{Logger, LoggerFactory}
import play.api.Play
import play.api.libs.json.Json

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

case class ProjectHistory(id: String,
                          email: Option[String],
                          empName: Option[String],
                          pjtCode: Option[String],
                          pjtName: Option[String],
                          pjtYear: Option[String],
                          pjtMonth: Option[String],
                          manMonth: Option[Int],
                          updateDate: Option[Double])

trait ProjectHistoryModel {
  val logger: Logger = LoggerFactory.getLogger(this.getClass)
  /**
   * A def, so each call builds a new SimpleDateFormat and no instance is shared across threads.
   */
  def sdf = new SimpleDateFormat("yyyyMM")

  /**
   * Joins the parts of an id; delHistory splits on it to get the email back, and the HBase prefix
   * filter appends it.
   */
  val KEY_DELIMITER = ":"

  /**
   * A given strYearMonth must have at least six characters, since both stores take substrings
   * (0,4) and (4,6) of it.
   */
  def getHistoryList(email: String, strYearMonth: Option[String] = None) : Option[List[ProjectHistory]]

  def addHistory(projectHistory: ProjectHistory) : Int

  def delHistory(id: String) : Int
}

object MemoryProjectHistoryModel extends ProjectHistoryModel {
  override val logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * Maps each email to that employee's records in insertion order; all three methods read or
   * change this shared map.
   */
  val projectHistories = mutable.Map[String, ArrayBuffer[ProjectHistory]]()

  /*
   * load project history from file
   */
  val lines = Files.readAllLines(Paths.get("data/history/project-history.tsv"), StandardCharsets.UTF_8).asScala

  // Lines with five or fewer tab-separated columns are skipped; column 5 must parse as an Int or
  // loading fails. For example, "Name\tk@x\tP01\t2015\t03\t2" gives id "k@x:2015:03:P01" with
  // manMonth 2.
  for(line <- lines) {
    val columns = line.split("\t")
    if(columns.length > 5) {
      val empName = columns(0)
      val empEmail = columns(1)
      val pjtCode = columns(2)
      val pjtYear = columns(3)
      val pjtMonth = columns(4)
      val manMonth = columns(5).toInt
      // The email comes first so that delHistory can recover it from field 0.
      val id = "%s:%s:%s:%s".format(empEmail, pjtYear, pjtMonth, pjtCode)

      // The first record for an email creates its buffer and later ones append, so file order is
      // kept; pjtName and updateDate stay None.
      projectHistories.get(empEmail) match {
        case None =>
          projectHistories.put(empEmail,
            ArrayBuffer(ProjectHistory(id, Some(empEmail), Some(empName), Some(pjtCode), None, Some(pjtYear), Some(pjtMonth), Some(manMonth), None)))
        case Some(hList) =>
          hList += ProjectHistory(id, Some(empEmail), Some(empName), Some(pjtCode), None, Some(pjtYear), Some(pjtMonth), Some(manMonth), None)
      }
    }
  }

  @scala.annotation.tailrec
  private def findHistoryById(histories: ArrayBuffer[ProjectHistory], i: Int, id: String): Int = {
    if (i >= histories.length) -1
    else if (histories(i).id.equals(id)) i
    else findHistoryById(histories, i + 1, id)
  }

  /**
   * Returns None for an unknown email, but Some(empty list) when the email exists and no record
   * matches the month. For example, "201503" keeps records with year "2015" and month "03".
   */
  override def getHistoryList(email: String, strYearMonth: Option[String] = None) : Option[List[ProjectHistory]] = {
    projectHistories.get(email) match {
      case None => None
      case Some(hList) => strYearMonth match {
        case Some(yearMonth) =>
          val pjtYear = yearMonth.substring(0, 4)
          val pjtMonth = yearMonth.substring(4, 6)
          Some(hList.filter(h => pjtYear.equals(h.pjtYear.get) && pjtMonth.equals(h.pjtMonth.get)).toList)
        case None =>
          Some(hList.toList)
      }
    }
  }

  /**
   * Only a missing email is rejected (400). A record whose id already exists is appended as a
   * second entry, not replaced, and the call answers 201.
   */
  override def addHistory(projectHistory: ProjectHistory): Int = {
    projectHistory.email match {
      case None => 400
      case Some(email) => {
        projectHistories.get(email) match {
          case None => projectHistories.put(email, ArrayBuffer(projectHistory))
          case Some(hList) => hList += projectHistory
        }
        201
      }
    }
  }

  /**
   * Answers 400 when the id's email has no records, 202 when the email exists but no record has
   * this id, and 200 after removing the first match.
   */
  override def delHistory(id: String): Int = {
    val fields = id.split(KEY_DELIMITER)
    val email = fields(0)

    val history = projectHistories.get(email)
    history match {
      case None => 400
      case Some(hlist) => {
        val indexToRemove = findHistoryById(hlist, 0, id)

        if(indexToRemove < 0) {
          202
        } else {
          hlist.remove(indexToRemove)
          200
        }
      }
    }
  }
}

object HBaseProjectHistoryModel extends ProjectHistoryModel with HBaseModelReadWrite {
  override val logger: Logger = LoggerFactory.getLogger(this.getClass)

  val TABLE = "pjt_perform_hst"

  /**
   * The batch size comes from configuration and defaults to 2048. With "201503" the prefix becomes
   * "email:2015:03:", and without a month it is "email:". Returns None when the scanner is not
   * created, when the scan yields nothing or when there are no rows.
   */
  override def getHistoryList(email: String, strYearMonth: Option[String] = None) : Option[List[ProjectHistory]] = {
    val size = Play.configuration(Play.current).getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    val comparatorValue = strYearMonth match {
      case None => email
      case Some(yearMonth) =>
        val pjtYear = yearMonth.substring(0, 4)
        val pjtMonth = yearMonth.substring(4, 6)
        "%s:%s:%s".format(email, pjtYear, pjtMonth)
    }

    logger.debug("comparatorValue = " + comparatorValue)

    // BinaryPrefixComparator matches only row keys that begin with this text and the delimiter, so
    // another employee's keys, which merely contain the email, do not match.
    val comparator = ByteArrayComparableModel("BinaryPrefixComparator", Base64.encodeBase64String((comparatorValue + KEY_DELIMITER).getBytes("UTF-8")))
    // The filter is serialized to a JSON string and carried inside the scanner model; the
    // comparator's bytes travel as Base64 text.
    val filter = FilterModel("RowFilter", Some("EQUAL"), Some(comparator))
    val filterJson = Json.toJson(filter)
    // Only these five columns are requested, so empName, pjtName and updateDate come back None
    // from this read even though toPjtHstList can decode them.
    val paramColumns = Array(
      "emp:emp_email".getBytes,
      "cols:pjt_code".getBytes,
      "cols:pjt_year".getBytes,
      "cols:pjt_month".getBytes,
      "cols:man_month".getBytes)

    val scanFilter = ScannerModel(batch = Some(size), columns = Some(paramColumns), filter = Some(Json.stringify(filterJson)))

    // The scanner's location is passed on to scanDistinct, which gathers the rows.
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None =>
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      case Some(lo) => {
        logger.debug("### location: " + lo)
        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) => toPjtHstList(rowSet)
          case None => None
        }
      }
    }
  }

  /**
   * Wraps the one record in a row set keyed by its id and returns HBaseUtil.store's status as it
   * is.
   */
  override def addHistory(projectHistory: ProjectHistory): Int = {
    val hsts = toRowSetModel(List(projectHistory))
    HBaseUtil.store(TABLE, hsts)
  }

  /**
   * Deletes the row whose key is the id and returns HBaseUtil.del's status as it is.
   */
  override def delHistory(id: String): Int = {
    logger.debug("id = " + id)
    HBaseUtil.del(TABLE, Some(id), None)
  }

  /**
   * Builds one record per row, with the row key as the id. Cells are matched by their
   * "family:qualifier" name, and a later cell with the same name overwrites an earlier one.
   * Unknown columns are logged and ignored. No rows gives None rather than an empty list.
   */
  private def toPjtHstList(rowSet: RowSetModel): Option[List[ProjectHistory]] = {
    val rows = rowSet.rows
    if (rows.isEmpty) {
      None
    } else {
      import scala.collection.mutable.ListBuffer
      val hstList : ListBuffer[ProjectHistory] = new ListBuffer[ProjectHistory]

      for(i <- 0 until rows.length) {
        var emp_email : Option[String]  = None
        var emp_name : Option[String]  = None
        var pjt_code : Option[String]  = None
        var pjt_name : Option[String]  = None
        var pjt_year : Option[String]  = None
        var pjt_month : Option[String]  = None
        var man_month : Option[Int]  = None
        var update_date : Option[Double]  = None

        // The key and update_date are decoded with the platform charset, while the other cell
        // values use UTF-8.
        val key = new String(rows(i).key)
        for(cell <- rows(i).cells) {
          val colName = new String(cell.column)
          colName match {
            case "emp:emp_email" => emp_email = Some(new String(cell.value, "UTF-8"))
            case "emp:emp_name" => emp_name = Some(new String(cell.value, "UTF-8"))
            case "cols:pjt_code" => pjt_code = Some(new String(cell.value, "UTF-8"))
            case "cols:pjt_name" => pjt_name = Some(new String(cell.value, "UTF-8"))
            case "cols:pjt_year" => pjt_year = Some(new String(cell.value, "UTF-8"))
            case "cols:pjt_month" => pjt_month = Some(new String(cell.value, "UTF-8"))
            case "cols:man_month" => man_month = Some(new String(cell.value, "UTF-8").toInt)
            case "cols:update_date" => update_date = Some(new String(cell.value).toDouble)
            case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
          }
        }

        hstList.append(ProjectHistory(key, emp_email, emp_name, pjt_code, pjt_name,
          pjt_year, pjt_month, man_month, update_date))
      }

      Some(hstList.toList)
    }
  }

  /**
   * The inverse of toPjtHstList: each defined field becomes one cell and a None field writes no
   * cell. Numbers are stored as text, so manMonth 2 becomes "2" and updateDate 1.5 becomes "1.5",
   * which the reader parses back.
   */
  private def toRowSetModel(historyList: List[ProjectHistory]): RowSetModel = {
    import scala.collection.mutable.ListBuffer
    val rowList : ListBuffer[RowModel] = new ListBuffer[RowModel]

    for(hst <- historyList) {
      val cellList : ListBuffer[CellModel] = new ListBuffer[CellModel]

      val key = hst.id.getBytes

      logger.debug("key" + "=" + hst.id + "\t")

      hst.email match {
        case Some(v) => cellList.append(CellModel("emp:emp_email".getBytes, v.getBytes("UTF-8")))
        case None => None
      }
      hst.empName match {
        case Some(v) => cellList.append(CellModel("emp:emp_name".getBytes, v.getBytes("UTF-8")))
        case None => None
      }
      hst.pjtCode match {
        case Some(v) => cellList.append(CellModel("cols:pjt_code".getBytes, v.getBytes("UTF-8")))
        case None => None
      }
      hst.pjtName match {
        case Some(v) => cellList.append(CellModel("cols:pjt_name".getBytes, v.getBytes("UTF-8")))
        case None => None
      }
      hst.pjtYear match {
        case Some(v) => cellList.append(CellModel("cols:pjt_year".getBytes, v.getBytes("UTF-8")))
        case None => None
      }
      hst.pjtMonth match {
        case Some(v) => cellList.append(CellModel("cols:pjt_month".getBytes, v.getBytes("UTF-8")))
        case None => None
      }
      hst.manMonth match {
        case Some(v) => cellList.append(CellModel("cols:man_month".getBytes, v.toString.getBytes("UTF-8")))
        case None => None
      }
      hst.updateDate match {
        case Some(v) => cellList.append(CellModel("cols:update_date".getBytes, v.toString.getBytes("UTF-8")))
        case None => None
      }

      // A record whose fields are all None still produces a row, with an empty cell list.
      rowList.append(RowModel(key, cellList.toList))
    }

    RowSetModel(rowList.toList)
  }
}
