/*
 * Defines the Project record and two ways to serve it through the ProjectModel trait.
 * MemoryProjectModel loads code and name pairs from a tab-separated file once, when the object is
 * first used, and can only list them. HBaseProjectModel reads and writes the "project" table
 * through gardenex.hbase.HBaseUtil. Reads turn a RowSetModel into Projects with toProjectList,
 * matching each cell's "family:qualifier" name to a field. Writes go the other way through
 * toRowSetModel, which emits one cell per defined Option field under the same column names.
 */
package gardenex.models

import gardenex.models.hbase._
import play.api.Play.current

/**
  * Project 정보 데이터 구조
  * @param pjtCode 프로젝트 코드
  * @param pjtName 프로젝트명
  * @param pjtMainName 발주처명(원천사) - main contractor
  * @param contStartDt 계약시작일시
  * @param contEndDt 계약종료일시
  * @param pjtDesc 내용 요약
  * @param updateDate 조회시간 기준시점 조정을 위한 필드
  * @param pjtClassCode 프로젝트 대분류 코드
  * @param pjtClassDesc 프로젝트 대분류 명
  * @param divCode 프로젝트 부문 코드
  * @param divName 프로젝트 부문 명
  * @param pjtStatusCode 프로젝트 상태 코드(진행, 종료)
  * @param pjtStatusDesc 프로젝트 상태 명(진행, 종료)
  * @param contStatusCode 프로젝트 상세 코드
  * @param contStatusDesc 프로젝트 상세 명
  */
case class Project(pjtCode: String,
                   pjtName: Option[String],
                   pjtMainName: Option[String],
                   contStartDt: Option[String],
                   contEndDt: Option[String],
                   pjtDesc: Option[String],
                   updateDate: Option[Double],
                   pjtClassCode: Option[String],
                   pjtClassDesc: Option[String],
                   divCode: Option[String],
                   divName: Option[String],
                   pjtStatusCode: Option[String],
                   pjtStatusDesc: Option[String],
                   contStatusCode: Option[String],
                   contStatusDesc: Option[String]
                  )

/**
 * Common interface for project storage, so callers can switch between the file-backed and
 * HBase-backed objects. Lookups return None when nothing is found. Delete and add return an Int
 * status taken from the backend instead of throwing.
 */
trait ProjectModel  {
  /**
   * Created per implementing object, so log lines carry MemoryProjectModel or HBaseProjectModel as
   * the logger name.
   */
  val logger = org.slf4j.LoggerFactory.getLogger(this.getClass)

  /**
   * cols is handed straight to HBaseUtil.getRowSet by the HBase implementation and may be null. In
   * that case only the code is logged.
   */
  def getProject(pjtCode: String, cols: String): Option[Project]
  def getProjectList: Option[List[Project]]
  def delProject(pjtCode: String): Int
  def addProject(pjt: Project): Int
}

/**
 * Read-only model built from a local file. Its list is filled during object initialization and
 * nothing in the object changes it afterwards.
 */
object MemoryProjectModel  extends  ProjectModel {
  import scala.collection.mutable.ListBuffer
  import scala.collection.JavaConverters._

  // Read project code and name from file
  val projectList = ListBuffer[Project]()
  /**
   * Runs once, on first access to the object. The relative path resolves against the process
   * working directory. If the file cannot be read, readAllLines throws and the object's
   * initialization fails.
   */
  val lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("data/metadata/pjt-list.tsv"), java.nio.charset.StandardCharsets.UTF_8).asScala
  for (line <- lines) {
    val columns = line.split("\t")
    // Lines with fewer than two tab-separated fields are skipped, and fields after the second are
    // ignored. For example, "P001\tBridge\textra" yields Project("P001", Some("Bridge"), with
    // every other field None).
    if (columns.length > 1)  {
      val projectCode = columns(0)
      val projectName = columns(1)
      projectList += Project(projectCode, Some(projectName), None, None, None, None, None,
        None, None, None, None, None, None, None, None)
    }
  }

  /**
   * Single-project lookup is not backed by the file data, so this always returns None whatever
   * code is passed.
   */
  override def getProject(pjtCode: String, cols: String): Option[Project] = {
    None
  }

  /**
   * An empty file, or one with no two-column lines, gives None rather than Some(Nil). Callers can
   * therefore treat None as "no projects".
   */
  override def getProjectList: Option[List[Project]] = {
    if (projectList.isEmpty) {
      None
    } else {
      Some(projectList.toList)
    }
  }

  // Not supported: service unavailable
  override def delProject(pjtCode: String): Int = {
    // Always reports 503 and leaves projectList unchanged.
    503
  }

  // Not supported: service unavailable
  override def addProject(pjt: Project): Int = {
    // Always reports 503. The passed project is not stored.
    503
  }

}

/**
 * Backed by the HBase table named by TABLE. Row keys are project codes, and field values sit in
 * the cols, pjt_class, pjt_div, pjt_status and cont_status families.
 */
object HBaseProjectModel extends ProjectModel with HBaseModelReadWrite {
  override def getProject(pjtCode: String, cols: String): Option[Project] = {
    if (cols == null) logger.debug("pjt_code = %s".format(pjtCode, cols))
    else logger.debug("pjt_code = %s, query = %s".format(pjtCode, cols))

    // The row key is the project code. When the row set comes back but holds no rows,
    // toProjectList returns None, so this also returns None.
    gardenex.hbase.HBaseUtil.getRowSet(TABLE, pjtCode, cols) match {
      case None => None
      case Some(rowSet) =>
        toProjectList(rowSet) match {
          case Some(pl) =>
            // Only the first decoded row is returned, because a lookup by a single key is expected
            // to yield one row.
            Some(pl(0))
          case None =>
            None
        }
    }
  }

  override def getProjectList: Option[List[Project]] = {
    // Rows per scanner batch come from dataworks.api.hbase.batch-size, and 2048 is used when the
    // key is absent.
    val size: Int = play.api.Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    // Limits the scan to the same column names that toProjectList recognizes. Adding a field means
    // updating this array, the match there and toRowSetModel together.
    val paramColumns: Array[Array[Byte]] = Array(
      "cols:pjt_name".getBytes,
      "cols:main_cont_name".getBytes,
      "cols:cont_start_dt".getBytes,
      "cols:cont_end_dt".getBytes,
      "cols:cont_date".getBytes,
      "cols:pjt_desc".getBytes,
      "cols:update_date".getBytes,
      "pjt_class:pclass_code".getBytes,
      "pjt_class:pclass_desc".getBytes,
      "pjt_div:div_code".getBytes,
      "pjt_div:div_name".getBytes,
      "pjt_status:pstatus_code".getBytes,
      "pjt_status:pstatus_desc".getBytes,
      "cont_status:cstatus_code".getBytes,
      "cont_status:cstatus_desc".getBytes)
    val scanFilter = ScannerModel(columns = Some(paramColumns), batch = Some(size))

    // The returned value identifies the created scanner and is passed to scanDistinct to fetch the
    // rows.
    gardenex.hbase.HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None =>
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      case Some(lo) =>
        logger.debug("### location: " + lo)

        // get all rows
        gardenex.hbase.HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) =>
            // Empty scan results become None through toProjectList.
            toProjectList(rowSet)
          case None => None
        }
    }
  }

  override def delProject(id: String): Int = {
    logger.debug("pjt_code = " + id)
    // Passing None as the column argument to HBaseUtil.del is the call used here to remove the row
    // keyed by this project code. The returned Int is passed back to the caller unchanged.
    gardenex.hbase.HBaseUtil.del(TABLE, Some(id), None)
  }

  override def addProject(pjt: Project): Int = {
    // The project is wrapped in a single-element list to reuse the row-set builder, and
    // HBaseUtil.store's status is returned.
    val pjts = toRowSetModel(List(pjt))
    gardenex.hbase.HBaseUtil.store(TABLE, pjts)
  }

  /**
   * Read by each public method at call time. It is initialized during object setup, before any of
   * those methods can run.
   */
  val TABLE = "project"

  /**
   * Returns None for an empty row set, otherwise one Project per row in scan order. Each field
   * starts as None and is set only if a matching cell exists. When a row holds the same column
   * twice, the later cell wins.
   */
  private def toProjectList(rowSet: RowSetModel): Option[List[Project]] = {
    val rows = rowSet.rows
    if (rows.isEmpty) return None

    val list = scala.collection.mutable.ListBuffer[Project]()
    logger.debug("### row count: " + rows.length)
    for (i <- 0 until rows.length) {
      var pjt_name: Option[String] = None
      var main_cont_name: Option[String] = None
      var cont_start_dt: Option[String] = None
      var cont_end_dt: Option[String] = None
      var cont_date: Option[String] = None
      var pjt_desc: Option[String] = None
      var update_date: Option[Double] = None
      var pclass_code: Option[String] = None
      var pclass_desc: Option[String] = None
      var div_code: Option[String] = None
      var div_name: Option[String] = None
      var pstatus_code: Option[String] = None
      var pstatus_desc: Option[String] = None
      var cstatus_code: Option[String] = None
      var cstatus_desc: Option[String] = None
      // The key is decoded with the platform default charset, while cell values are decoded as
      // UTF-8.
      val pjt_code: String = new String(rows(i).key)

      for (cell <- rows(i).cells) {
        val colName = new String(cell.column)
        colName match {
          case "cols:pjt_name" => pjt_name = Some(new String(cell.value, "UTF-8"))
          case "cols:main_cont_name" => main_cont_name = Some(new String(cell.value, "UTF-8"))
          case "cols:cont_start_dt" => cont_start_dt = Some(new String(cell.value, "UTF-8"))
          case "cols:cont_end_dt" => cont_end_dt = Some(new String(cell.value, "UTF-8"))
          case "cols:cont_date" => cont_date = Some(new String(cell.value, "UTF-8"))
          case "cols:pjt_desc" => pjt_desc = Some(new String(cell.value, "UTF-8"))
          // update_date is stored as text and parsed here. A value that is not numeric throws
          // NumberFormatException and aborts the whole conversion.
          case "cols:update_date" => update_date = Some(new String(cell.value, "UTF-8").toDouble)
          case "pjt_class:pclass_code" => pclass_code = Some(new String(cell.value, "UTF-8"))
          case "pjt_class:pclass_desc" => pclass_desc = Some(new String(cell.value, "UTF-8"))
          case "pjt_div:div_code" => div_code = Some(new String(cell.value, "UTF-8"))
          case "pjt_div:div_name" => div_name = Some(new String(cell.value, "UTF-8"))
          case "pjt_status:pstatus_code" => pstatus_code = Some(new String(cell.value, "UTF-8"))
          case "pjt_status:pstatus_desc" => pstatus_desc = Some(new String(cell.value, "UTF-8"))
          case "cont_status:cstatus_code" => cstatus_code = Some(new String(cell.value, "UTF-8"))
          case "cont_status:cstatus_desc" => cstatus_desc = Some(new String(cell.value, "UTF-8"))
          // Unrecognized columns are logged and skipped, so the row is still returned.
          case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
        }
      } // end for cell

      list += Project(pjt_code,
        pjt_name,
        main_cont_name,
        cont_start_dt,
        cont_end_dt,
        pjt_desc,
        update_date,
        pclass_code,
        pclass_desc,
        div_code,
        div_name,
        pstatus_code,
        pstatus_desc,
        cstatus_code,
        cstatus_desc
      )
    }
    Some(list.toList)
  }

  /**
   * Builds a RowModel keyed by each project's code. A None field produces no cell, so writing a
   * project never sends that column.
   */
  private def toRowSetModel(pjtList: List[Project]): RowSetModel = {
    var key: Array[Byte] = null
    val rowList = scala.collection.mutable.ListBuffer[RowModel]()
    val cellList = scala.collection.mutable.ListBuffer[CellModel]()

    for (pjt <- pjtList) {
      key = pjt.pjtCode.getBytes()
      logger.debug("key=" + pjt.pjtCode + "\t")

      pjt.pjtName match {
        case Some(v) => print("%s=<%s>, ".format("pjt_name", v))
          cellList += CellModel("cols:pjt_name".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.pjtMainName match {
        case Some(v) => print("%s=<%s>, ".format("main_cont_name", v))
          cellList += CellModel("cols:main_cont_name".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.contStartDt match {
        case Some(v) => print("%s=<%s>, ".format("cont_start_dt", v))
          cellList += CellModel("cols:cont_start_dt".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.contEndDt match {
        case Some(v) => print("%s=<%s>, ".format("cont_end_dt", v))
          cellList += CellModel("cols:cont_end_dt".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.pjtDesc match {
        case Some(v) => print("%s=<%s>, ".format("pjt_desc", v))
          cellList += CellModel("cols:pjt_desc".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.updateDate match {
        case Some(v) => print("%s=<%s>, ".format("update_date", v))
          cellList += CellModel("cols:update_date".getBytes, v.toString.getBytes())
        case None =>
      }
      pjt.pjtClassCode match {
        case Some(v) => print("%s=<%s>, ".format("pclass_code", v))
          cellList += CellModel("pjt_class:pclass_code".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.pjtClassDesc match {
        case Some(v) => print("%s=<%s>, ".format("pclass_desc", v))
          cellList += CellModel("pjt_class:pclass_desc".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.divCode match {
        case Some(v) => print("%s=<%s>, ".format("div_code", v))
          cellList += CellModel("pjt_div:div_code".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.divName match {
        case Some(v) => print("%s=<%s>, ".format("div_name", v))
          cellList += CellModel("pjt_div:div_name".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.pjtStatusCode match {
        case Some(v) => print("%s=<%s>, ".format("pstatus_code", v))
          cellList += CellModel("pjt_status:pstatus_code".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.pjtStatusDesc match {
        case Some(v) => print("%s=<%s>, ".format("pstatus_desc", v))
          cellList += CellModel("pjt_status:pstatus_desc".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.contStatusCode match {
        case Some(v) => print("%s=<%s>, ".format("cstatus_code", v))
          cellList += CellModel("cont_status:cstatus_code".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      pjt.contStatusDesc match {
        case Some(v) => print("%s=<%s>, ".format("cstatus_desc", v))
          cellList += CellModel("cont_status:cstatus_desc".getBytes, v.getBytes("UTF-8"))
        case None =>
      }
      // cellList.toList takes a snapshot of the buffer at this point, and that snapshot becomes
      // the row's cells.
      rowList += RowModel(key, cellList.toList)
    }
    RowSetModel(rowList.toList)
  }
}
