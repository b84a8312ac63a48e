/*
 * Supplies the list of divisions through a shared DivisionModel interface. One implementation
 * returns a fixed in-memory list, and the other reads the "division" HBase table. The HBase path
 * opens a scanner on the cols:div_name column and scans distinct rows. It then turns each returned
 * row into a Division keyed by its row key.
 */
package gardenex.models

import gardenex.hbase.HBaseUtil
import gardenex.models.hbase.{HBaseModelReadWrite, RowSetModel, ScannerModel}
import org.slf4j.LoggerFactory

import play.api.Play
import play.api.Play.current

import scala.collection.mutable.ListBuffer

case class Division(
    divCode: String,
    divName: String,
    divExists: Option[String] = None,
    teams: Option[List[String]] = None,
    updateDate: Option[Double] = None
    )

trait DivisionModel {
  val logger = LoggerFactory.getLogger(getClass)

  /**
   * Implementations return None rather than Some(Nil) when there are no divisions, so callers
   * branch on the Option.
   */
  def getDivisions() : Option[List[Division]]
}

/**
 * In-memory Divisions
 */
object MemoryDivisionModel extends DivisionModel {
  override val logger = LoggerFactory.getLogger(getClass)

  val divisions = List(
    Division("d_0007", "경영지원실"),
    Division("d_0008", "기술연구소"),
    Division("d_0009", "사업전략본부"),
    Division("d_0010", "IPC 사업본부"),
    Division("d_0011", "컨버전스본부"),
    Division("d_0012", "Network 사업본부")
  )

  def getDivisions() = {
    // The list is a non-empty constant, so this always yields Some with its six entries.
    if(divisions.isEmpty) None else Some(divisions)
  }
}

/**
 * HBase storage for Divisions
 */
object HBaseDivisionModel extends DivisionModel with HBaseModelReadWrite {
  override val logger = LoggerFactory.getLogger(getClass)

  val TABLE = "division"

  def getDivisions() : Option[List[Division]] = {

    // The batch size falls back to 2048 when the configuration key is absent. It goes into the
    // scanner model together with the single-column filter.
    val size = Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)
    val paramColumns = Array("cols:div_name".getBytes)
    val scanFilter = ScannerModel(None, None, Some(paramColumns), Some(size))
    // A scanner that cannot be created and a scan that returns nothing both end in None, the same
    // result as an empty table.
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None =>
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      case Some(lo) =>
        logger.debug("### location: " + lo)

        // scan the table
        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) =>
            toDivisionList(rowSet)
          case _ => None
        }
    }
  }

  def toDivisionList(rowSet: RowSetModel) : Option[List[Division]] = {
    val rows = rowSet.rows
    if(rows.isEmpty)
      None
    else {
      val list = new ListBuffer[Division]
      logger.debug("### row count: " + rows.length)

      for(i <- 0 until rows.length) {
        val divCode = new String(rows(i).key)
        logger.debug((i+1) + " key = " + divCode + "\t")

        // divName stays null when a row has no cols:div_name cell, and cells from unknown columns
        // are only logged as errors.
        var divName: String = null
        var divExists: Option[String] = None
        var updateDate: Option[Double] = None
        rows(i).cells.foreach{ cell =>
          val col_name = new String(cell.column)

          // cell values are read as UTF-8 text
          col_name match {
            case "cols:div_name" =>
              divName = new String(cell.value, "UTF-8")
            case "cols:div_exists" =>
              divExists = Some(new String(cell.value, "UTF-8"))
            case "cols:update_date" =>
              updateDate = Some(new String(cell.value, "UTF-8").toDouble)
            case _ => logger.error("\ncolumn name: %s - Not match".format(col_name))
          }
        }
        // Only the row key and the name go into each Division, so the other fields keep their None
        // defaults.
        list.append {
          Division(
            divCode,
            divName
          )
        }
      }
      Some(list.toList)
    }
  }
}
