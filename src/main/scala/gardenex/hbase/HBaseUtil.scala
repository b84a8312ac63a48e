/*
 * Gives blocking access to an HBase REST gateway. Every method builds a URL under hbaseApiPrefix,
 * sends one WS request with a 5000 ms request timeout, maps the response to a status, a parsed
 * model or a header, and then waits up to 5 seconds with Await.result. Scans take several calls in
 * order: createScanner returns the scanner's Location URL, and scan or scanDistinct call
 * getNextScan on it repeatedly until it yields None. Only then is delScanner called on that URL.
 * All methods share the configuration-derived prefix and the global execution context.
 */
package gardenex.hbase

import gardenex.models.hbase._
import org.slf4j.LoggerFactory
import play.api.libs.json.{JsSuccess, Json}
import play.api.libs.ws._

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.control.Breaks._

object HBaseUtil extends HBaseModelReadWrite {
  val logger = LoggerFactory.getLogger(this.getClass)
  
  private val DATAWORKS_URL_KEY = "dataworks.url"
  private val DATAWORKS_API_PREFIX_KEY = "dataworks.api.prefix"
  private val DATAWORKS_HBASE_PREFIX_KEY = "dataworks.api.hbase.prefix"
  
  import play.api.Play.current
  /**
   * A missing key falls back to an empty string instead of failing at startup, so that part of the
   * prefix simply drops out.
   */
  val 	dataworksUrl: String = play.api.Play.configuration.getString(DATAWORKS_URL_KEY).getOrElse("")
  val	dataworksApiPrefix: String = play.api.Play.configuration.getString(DATAWORKS_API_PREFIX_KEY).getOrElse("")
  val	dataworksHbasePrefix: String = play.api.Play.configuration.getString(DATAWORKS_HBASE_PREFIX_KEY).getOrElse("")

  /**
   * The three parts are joined as they are, with no separator added, so any slashes must already
   * be in the configured values; for example "a" + "/b" + "/c" gives "a/b/c".
   */
  val hbaseApiPrefix: String = "%s%s%s".format(dataworksUrl, dataworksApiPrefix, dataworksHbasePrefix)
  logger.debug("hbaseApiPrefix: " + hbaseApiPrefix)

  
  /**
   * The map callbacks on every WS future run on this global pool, while the calling thread waits
   * in Await.result.
   */
  implicit val context = scala.concurrent.ExecutionContext.Implicits.global
  
  def isExists(tableName: String): Boolean = {
  		val url: String = "%s/%s/exists".format(hbaseApiPrefix, tableName)
	    logger.debug("isExists url = " + url)
  		
    val futureStatus = WS
    						.url(url)
    						.withRequestTimeout(5000)
    						.get()
    						.map { response => response.status } //val: scala.concurrent.Future[Int]  

    // If no response arrives within 5 seconds, Await.result throws a TimeoutException, and a
    // failed request throws its own exception. Both propagate to the caller instead of turning
    // into false.
    val status = Await.result(futureStatus, 5 seconds)
    
    // Only 200 counts as existing; 404 and every other status give false.
    if ( status == 200 )
      return true
    else
    	return false
  }
    
  def createNotExists(model: TableSchemaModel): Boolean = {
    // An existing table returns true at once, so its schema is never compared with model and never
    // updated.
    if( isExists(model.name) )
      return true
    
    //create
    val url: String = "%s/%s/schema".format(hbaseApiPrefix, model.name)
    val modelJson = Json.toJson(model)
    val futureStatus = WS
    						.url(url)
    						.withRequestTimeout(5000)
    						.post(modelJson)
    						.map { response => response.status } //val: scala.concurrent.Future[Int]  

    val status = Await.result(futureStatus, 5 seconds)
    if ( status == 200 )
      return true
    else
    	return false
  }
  
  def storeSingleCell(table: String, row: String, column: String, model: CellSetModel, 
      rowSpec: Option[String] = None): Boolean = {
	val url = 
		rowSpec match {
		  // rspec is appended right after column with no slash, so it must include its own leading
		  // separator.
		  case Some(rspec) => "%s/%s/%s/%s%s".format(hbaseApiPrefix, table, row, column, rspec)
		  case None => "%s/%s/%s/%s".format(hbaseApiPrefix, table, row, column)
		}

	val modelJson = Json.toJson(model)(CellSetModelFormat)
	logger.debug("storeSingleCell url = " + url)
	logger.debug("storeSingleCell json = " + modelJson)
			
	val futureStatus = WS
    						.url(url)
    						.withRequestTimeout(5000)
    						.put(modelJson)
    						.map { response => response.status } 

    // Any status other than 200 gives false; timeouts and request failures still throw out of this
    // method.
    val status = Await.result(futureStatus, 5 seconds)
    if ( status == 200 )
      return true
    else
    	return false    
  }
  
  def getSingleCell(table: String, row: String, column: String, 
      rowSpec: Option[String] = None): Option[CellSetModel] = {
  	val url = 
		rowSpec match {
		case Some(rspec) => "%s/%s/%s/%s%s".format(hbaseApiPrefix, table, row, column, rspec)
		case None => "%s/%s/%s/%s".format(hbaseApiPrefix, table, row, column)
		}
    logger.debug("getSingleCell url = " + url)
    
    val futureCell = WS
    						.url(url)
    						.withRequestTimeout(5000)
    						.get()
    						.map { response => 
    						  // Any status but 200, such as a missing cell's 404, and a body that does
    						  // not validate as a CellSetModel both yield None.
    						  if( response.status != 200 )
    						    None
    						  else
    						  // A 200 response whose JSON fails validation is treated the same as
    						  // a missing cell.
    						  response.json.validate[CellSetModel](CellSetModelFormat) match {
                	  case JsSuccess(value, _) => Some(value) 
                	  case _ => None
    						  }
    						}
					
    return Await.result(futureCell, 5 seconds)
  }
  
  // A null rowKey targets the whole table; a null cols leaves off the column segment. For example,
  // table "t" with cols "cf" gives prefix + "/t/cf".
  def getRowSet(table: String, rowKey: String = null, cols: String = null): Option[RowSetModel] = {
    var url: String = null
    if( rowKey == null )
      url = "%s/%s".format(hbaseApiPrefix, table)
    else
    	url = "%s/%s/%s".format(hbaseApiPrefix, table, rowKey)
    
    if( cols != null )
        url += "/%s".format(cols)
        
    logger.debug("getCellSet url = " + url)

    val futureRows = WS
    						.url(url)
    						.withRequestTimeout(5000)
    						.withHeaders(("Accept", "application/json"))
    						.get()
    						.map { response => 
    						  val status = response.status
    						  if( status == 200 )
    							  response.json.validate[RowSetModel](RowSetModelFormat) match {
    							  case JsSuccess(value, _) => Some(value) 
    							  case _ => None
    							  }
    						else if( status == 404 )
    						  None
    						else {
    						  logger.error(s"Unexpected status=$status")
    						  None
    						}
    						}
					
    return Await.result(futureRows, 5 seconds)
  }
  
  def createScanner(table: String, scannerModel: ScannerModel): Option[String] = {
    val url: String = "%s/%s/scanner".format(hbaseApiPrefix, table)
	    logger.debug("createScanner url = " + url)
	    
	    val modelJson = Json.toJson(scannerModel)
	    logger.debug("modelJson = " + modelJson)
	    
	    val futureResponse = WS
	    						.url(url)
	    						.withRequestTimeout(5000)
	    						.withHeaders(("Content-Type", "application/json"))
	    						.put(modelJson)
    						.map { response => 
    						  // Only 201 Created counts as success. The result is the Location
    						  // header, the scanner URL that getNextScan, scan and scanDistinct
    						  // take, and it is also None if that header is absent.
    						  if( response.status == 201 )
    						    response.header("Location")
    						  else {
    						    logger.error("status: %d".format(response.status))
    						    None
    						  }
    						} //val: scala.concurrent.Future[Option[String]]  

    return Await.result(futureResponse, 5 seconds)
  }

  // This works like the ScannerModel overload, but it POSTs a caller-built XML body instead of
  // PUTting JSON.
  def createScanner(table: String, scannerXML: String): Option[String] = {
    val url: String = "%s/%s/scanner".format(hbaseApiPrefix, table)
	    logger.debug("createScanner url = " + url)
	    
		val futureResponse = WS
	    						.url(url)
	    						.withRequestTimeout(5000)
	    						.withHeaders(("Content-Type", "text/xml"))
	    						.post(scannerXML)
	    						.map { response => 
	    						  if( response.status == 201 )
	    						    response.header("Location")
	    						  else {
	    						    logger.error("status: %d".format(response.status))
	    						    None
	    						  }
	    						} //val: scala.concurrent.Future[Option[String]]  
	
    return Await.result(futureResponse, 5 seconds)
  }
  
  def getNextScan(url: String): Option[RowSetModel] = {
    logger.debug("scan url = " + url)

    val futureRows = WS
    						.url(url)
    						.withRequestTimeout(5000)
    						.withHeaders(("Accept", "application/json"))
    						.get()
    						.map { response => 
    						  // 204 means the scanner has no more rows; the scan loops treat this
    						  // None, an error status and a parse failure, as the end.
    						  if( response.status == 204 ) {
    						    logger.info("status: %d No Content".format(response.status))
    						    None
    						  } else if( response.status != 200 ) {
    						    logger.error("status: %d".format(response.status))
    						    None
    						  } else
    							  response.json.validate[RowSetModel](RowSetModelFormat) match {
    							  case JsSuccess(value, _) => Some(value) 
    							  case _ => None
    							  }
    						}
					
    return Await.result(futureRows, 5 seconds)
  }
  
  // Takes a scanner URL from createScanner and collects the rows of every batch, in the order they
  // arrive, into a single RowSetModel.
  def scan(url: String): Option[RowSetModel] = {
  	var rowModelList = scala.collection.mutable.ListBuffer.empty[RowModel]
    try breakable {
	    while( true ) {
	      // Each call fetches the next batch from the same scanner URL; None, whether it comes
	      // from 204, an error status or bad JSON, ends the loop through break.
	      val result = getNextScan(url)
	      result match {
	        case Some(rowSet) => {
              rowSet.rows.foreach { 
                row => {
                  rowModelList.append(row)
                }
              }
            }
	        case None => break
	      }
	    }
    } finally {
	/**
	 * The finally block runs after the break and also when getNextScan throws, for example on a
	 * timeout, so the scanner is deleted either way; a failed delete is only logged.
	 */
	val status = delScanner(url)
    if( status != 200 )
      logger.warn("status: %s - Failed to delete scanner".format(status))
    }
    
    // A scan that yields no rows returns None rather than an empty RowSetModel.
    if( rowModelList.isEmpty )
      None 
    else     
      Some( RowSetModel(rowModelList.toList) )
  }
  
  // Works like scan, but it merges rows that share a key across batches into one RowModel.
  def scanDistinct(url: String): Option[RowSetModel] = {
  	var rowModelMap = scala.collection.mutable.Map.empty[String, RowModel]
  	var rowModelList = scala.collection.mutable.ListBuffer.empty[RowModel]
  	
    try breakable {
	    while( true ) {
	      val result = getNextScan(url)
	      result match {
	        case Some(rowSet) => {
              rowSet.rows.foreach { 
                newRow => {
	                // The key bytes are turned into a String with the platform default charset,
	                // and that String is the merge key.
	                val key = new String(newRow.key)
	                rowModelMap.get(key) match {
	                  case None => rowModelMap.put(key, newRow)
	                  // A repeated key keeps the first row's key and appends the new cells after
	                  // the old ones. For example, key k with cells [a] in batch one and [b] in
	                  // batch two becomes k with [a, b].
	                  case Some(oldRow) => {
	                    var cellModelList = scala.collection.mutable.ListBuffer.empty[CellModel]
	                    oldRow.cells.foreach {
	                      cell => cellModelList.append(cell)
	                    }
	                    newRow.cells.foreach {
	                      cell => cellModelList.append(cell)
	                    }
	                    rowModelMap.put(key, RowModel(oldRow.key, cellModelList.toList))
	                  }
	                }
	              }
              }
            }
	        case None => break
	      }
	    }
    } finally {
	val status = delScanner(url)
    if( status != 200 )
      logger.warn("status: %s - Failed to delete scanner".format(status))
    }
    
    if( rowModelMap.isEmpty )
      None 
    else  {
      // The rows come out in the mutable Map's iteration order, so they can differ from the order
      // of the scan.
      rowModelMap.foreach { 
          tuple=> rowModelList.append(tuple._2)
      }
      Some( RowSetModel(rowModelList.toList) )
    }
  }
  
  // The status is returned whatever it is; scan and scanDistinct treat anything but 200 as a
  // failed delete.
  def delScanner(url: String): Int = {
    val futureStatus = WS
						.url(url)
						.withRequestTimeout(5000)
						.delete()
    					.map { response => 
    						    logger.info("status: %d".format(response.status))
    						    response.status
    					}

    return Await.result(futureStatus, 5 seconds)
  }

  // With both options None, the DELETE goes to the table URL itself. cols is added only after the
  // row segment, or after the table when rowKey is None.
  def del(table: String, rowKey: Option[String], cols: Option[String]): Int = {
  	val url = 
		rowKey match {
		case Some(key) => "%s/%s/%s".format(hbaseApiPrefix, table, key)
		case None => "%s/%s".format(hbaseApiPrefix, table)
		}
  	
  	val requestUrl = 
		cols match {
		case Some(c) => url + "/%s".format(c)
		case None => url
		}
  	
  	logger.debug("del requestUrl = " + requestUrl)

  	val futureStatus = WS
	    						.url(requestUrl)
	    						.withRequestTimeout(5000)
	    						.delete()
    					.map { response => 
    						  logger.info("status: %d".format(response.status))
    						  response.status
    						}
	// Like delScanner, this returns the raw status and leaves its meaning to the caller; timeouts
	// still throw.
	return Await.result(futureStatus, 5 seconds)
  }
  
  def store(table: String, model: RowSetModel): Int = {
	/**
	 * The row segment is the fixed literal "false-row-key" rather than a key taken from model; the
	 * rows being stored travel only in the posted JSON.
	 */
	val url = "%s/%s/%s".format(hbaseApiPrefix, table, "false-row-key")
    
	val modelJson = Json.toJson(model)(RowSetModelFormat)
	logger.debug("put url = " + url)
	logger.debug("put json = " + modelJson)
    
	val futureStatus = WS
				    						.url(url)
				    						.withRequestTimeout(5000)
				    						.post(modelJson)
				    						.map { response => 
				    						  logger.info("status: %d".format(response.status))
				    						  response.status
				    						}
	
	// The raw status is returned without being checked, unlike storeSingleCell, which reduces it
	// to a Boolean.
	return Await.result(futureStatus, 5 seconds)
  }
}
