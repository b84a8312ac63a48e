/*
 * Reads project status codes and descriptions from the HBase table pjt_status, behind a trait with
 * two implementations; the in-memory one returns None. The HBase path opens a scanner limited to
 * the description column, collects distinct rows through HBaseUtil, and turns each row into a
 * PjtStatus keyed by its row key. A missing scanner, a missing scan result or an empty row set all
 * give None rather than an empty list.
 */
package gardenex.models

import gardenex.hbase.HBaseUtil
import gardenex.models.hbase.{HBaseModelReadWrite, RowSetModel, ScannerModel}
import org.slf4j.{Logger, LoggerFactory}
import play.api.Play
import play.api.Play.current

import scala.collection.mutable.ListBuffer

case class PjtStatus(
                      pStatusCode    :     String
                      , pStatusDesc  :     String
                    )
trait PjtStatusModel {
  val logger: Logger = LoggerFactory.getLogger(getClass)

  def getPjtStatusList(): Option[List[PjtStatus]]
}

object MemoryPjtStatusModel extends PjtStatusModel {
  override val logger = LoggerFactory.getLogger(getClass)

  def getPjtStatusList(): Option[List[PjtStatus]] = None
}

object HBasePjtStatusModel extends PjtStatusModel with HBaseModelReadWrite {
  override val logger = LoggerFactory.getLogger(getClass)
  val TABLE = "pjt_status"

  def getPjtStatusList(): Option[List[PjtStatus]] = {

    // Batch size comes from configuration and falls back to 2048 when the key is absent.
    val size = Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)
    val paramColumns = Array("cols:pstatus_desc".getBytes())
    val scanFilter = ScannerModel(batch = Some(size), columns = Some(paramColumns))

    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None => logger.debug("Scanner for '%s' NOT created".format(TABLE)); None
      case Some(lo) => {
        logger.debug("### location: " + lo)

        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) => toPjtStatusList(rowSet)
          case None => None
        }
      }
    }

  }

  /**
   * Returns None for zero rows, so callers cannot tell an empty table from a failed scan.
   */
  def toPjtStatusList(rowSet: RowSetModel): Option[List[PjtStatus]] = {
    val rows = rowSet.rows
    rows.isEmpty match {
      case true => None
      case false => {
        val list = ListBuffer[PjtStatus]()
        for(i <- 0 until rows.length) {
          // The row key is decoded with the platform default charset, while the description is
          // decoded as UTF-8.
          val pStatusCode = new String(rows(i).key) // key
          // Stays null when a row has no pstatus_desc cell, and the PjtStatus is still built.
          var pStatusDesc : String = null

          for (cell <- rows(i).cells) {
            val colName = new String(cell.column)
            colName match {
              case "cols:pstatus_desc" => pStatusDesc = new String(cell.value, "UTF-8")
              // Any other column is logged as an error and skipped without dropping the row.
              case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
            }
          }

          list.append(PjtStatus(pStatusCode, pStatusDesc))
        }
        Some(list.toList)
      }
    }
  }
}
