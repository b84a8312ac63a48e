/*
 * Loads project-class codes and descriptions from an HBase table into PjtClass values, behind a
 * trait whose in-memory variant always returns None. The HBase path creates a scanner over one
 * column with a configured batch size, scans distinct rows, then turns each row's key and
 * description cell into a PjtClass; a failed scanner or scan yields None.
 */
package gardenex.models

import play.api.Play.current
import play.api._

import gardenex.models.hbase._

import gardenex.hbase._

case class PjtClass(pclassCode: String, pclassDesc: String)

trait PjtClassModel {
  
  val logger = org.slf4j.LoggerFactory.getLogger(this.getClass)
  
  def getPjtClassList(): Option[List[PjtClass]]
}


object MemoryPjtClassModel extends PjtClassModel {
  
  override val logger = org.slf4j.LoggerFactory.getLogger(this.getClass)
  
  def getPjtClassList(): Option[List[PjtClass]] = {
    None
  }
}

object HBasePjtClassModel extends PjtClassModel with HBaseModelReadWrite { 
  
  override val logger = org.slf4j.LoggerFactory.getLogger(this.getClass)
  
  val TABLE = "pjt_class"
  
  def getPjtClassList(): Option[List[PjtClass]] = {
    
    // Falls back to 2048 rows per batch when the setting is absent.
    val size =  Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2048)
    
    // Requests only the description column, which toPjtClassList then matches by name.
    val lo = HBaseUtil.createScanner(TABLE, ScannerModel(batch = Some(size), columns = Some(Array[Array[Byte]]("cols:pclass_desc".getBytes()))))
      
    lo match {
      case Some(location) => {
        logger.debug("### location: " + location)
        val ret = HBaseUtil.scanDistinct(location)
        
        ret match {
          case Some(rowSet) =>
            return toPjtClassList(rowSet)
          case None => 
            return None
        }
      }
      case None => {
        logger.debug("Scanner for '%s' NOT created".format(TABLE))
        return None
      }
    }
  }
  def toPjtClassList( rowSet:RowSetModel): Option[List[PjtClass]] = {
    
    val rows = rowSet.rows
    // An empty scan gives None rather than Some(Nil).
    if (rows.isEmpty) {
      return None
    }
    
    var list = scala.collection.mutable.ListBuffer[PjtClass]()
    
    for(i <- 0 until rows.length){
      val pclassCode = new String(rows(i).key)
      // Stays null when a row has no description cell; the key uses the platform charset, the
      // value UTF-8.
      var pclassDesc:String = null
      
      for(cell <- rows(i).cells){
        val colName = new String(cell.column)
        colName match{
          case "cols:pclass_desc"=> pclassDesc = new String(cell.value, "UTF-8")
          case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
        }
      }
      
      list.append(PjtClass(pclassCode, pclassDesc))
    }
    
    return Some(list.toList)
  }
}
