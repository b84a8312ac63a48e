/*
 * Loads contract status codes and their descriptions from the HBase table "cont_status".
 * getPjtContStatusList opens a scanner limited to the "cols:cstatus_desc" column, fetches the rows
 * with scanDistinct, and passes them to toPjtContStatusList. That method turns each row key into a
 * code and the matching cell into its description. The in-memory model has no data.
 */
package gardenex.models

import org.slf4j.{Logger, LoggerFactory}

import collection.mutable.ListBuffer

import play.api.Play.current
import gardenex.hbase._
import gardenex.models.hbase.{CellModel, HBaseModelReadWrite, RowSetModel, ScannerModel}

case class PjtContStatus (cStatusCode:String, cStatusDesc:String)

trait PjtContStatusModel {
  val logger: Logger = LoggerFactory.getLogger(getClass)
  def getPjtContStatusList() : Option[List[PjtContStatus]]
}

object MemoryPjtContStatusModel extends PjtContStatusModel {
  override val logger = LoggerFactory.getLogger(MemoryPjtContStatusModel.getClass)

  /**
   * Always returns None.
   */
  def getPjtContStatusList(): Option[List[PjtContStatus]] = None
}

object HBasePjtContStatusModel extends PjtContStatusModel with HBaseModelReadWrite {
  override val logger = LoggerFactory.getLogger(HBasePjtContStatusModel.getClass)

  val TABLE = "cont_status"

  def getPjtContStatusList(): Option[List[PjtContStatus]] = {
    // Batch size comes from configuration and falls back to 2048 when the key is absent.
    val size = play.api.Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)
    val paramColumns = Array("cols:cstatus_desc".getBytes
    )
    val scanFilter = ScannerModel(columns=Some(paramColumns), batch=Some(size))

    // A failed scanner, a failed scan and an empty table all yield None, so callers cannot tell
    // them apart.
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None => {
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        None
      }
      case Some(lo) => {
        logger.debug("### location: " + lo)
        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) => toPjtContStatusList(rowSet)
          case None => None
        }
      }
    }
  }

  def toPjtContStatusList(rowSet:RowSetModel) : Option[List[PjtContStatus]] = {
    val rows = rowSet.rows
    // An empty row set gives None rather than Some(Nil).
    if (rows.isEmpty){
      return None
    } else{
      val list: ListBuffer[PjtContStatus] = ListBuffer[PjtContStatus]()
      for (i <- 0 until rows.length) {
        // The row key is decoded with the platform default charset, while the description below
        // uses UTF-8.
        val cStatusCode: String = new String(rows(i).key)
        logger.debug((i + 1) + " key = " + cStatusCode + "\t")
        // Stays null when the row has no "cols:cstatus_desc" cell; if that column appears more
        // than once, the last cell wins.
        var cStatusDesc: String = null
        val cells: List[CellModel] = rows(i).cells
        for (cell <- cells) {
          val colName: String = new String(cell.column)
          if (colName == "cols:cstatus_desc")
            cStatusDesc = new String(cell.value,"UTF-8")
          else logger.error("\ncolumn name: %s - Not match".format(colName))
        }
        list.append(PjtContStatus( cStatusCode, cStatusDesc ))
      }
      return Some(list.toList)
    }
  }
}
