/*
 * Stand-in for the company's DataWorks HBase REST service, which can't be had here.
 * It keeps its tables in memory and answers only the calls that gardenex.hbase.HBaseUtil's callers
 * make, in HBase REST's JSON form: scanners (PUT {table}/scanner, GET and DELETE on the scanner's
 * URL), rows read with GET {table}/{row}[/{columns}], stored with POST {table}/{any row key} and
 * removed with DELETE {table}/{row}[/{column}]. Start: HBaseRestStub [port [path]].
 */
package stubs

import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_8}
import java.util.Base64

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json._

import scala.collection.immutable.TreeMap
import scala.collection.mutable

class HBaseRestStub(requestedPort: Int, path: String = "/api/hbase") {
  case class Cell(value: Array[Byte], timestamp: Long)
  type Row = TreeMap[String, Cell]

  // Row keys and columns are held as ISO-8859-1 text, which sorts as their bytes do.
  private val tables = mutable.Map[String, TreeMap[String, Row]]()
  private val scanners = mutable.Map[String, (mutable.Queue[(String, String, Cell)], Int)]()
  private var lastScanner = 0

  private val server = HttpServer.create(new InetSocketAddress("localhost", requestedPort), 0)
  server.createContext(path, new com.sun.net.httpserver.HttpHandler {
    def handle(exchange: HttpExchange): Unit = try answer(exchange) catch {
      case e: Exception => e.printStackTrace(); exchange.sendResponseHeaders(500, -1)
    } finally exchange.close()
  })

  def port: Int = server.getAddress.getPort
  def start(): Unit = server.start()
  def stop(): Unit = server.stop(0)

  private def text(base64: String) = new String(Base64.getDecoder.decode(base64), ISO_8859_1)
  private def base64(text: String) = Base64.getEncoder.encodeToString(text.getBytes(ISO_8859_1))
  /** the bytes of a string given in a URL or a filter, as held here */
  private def held(s: String) = new String(s.getBytes(UTF_8), ISO_8859_1)

  private def rowSet(rows: Seq[(String, Seq[(String, Cell)])]): JsValue = Json.obj("Row" -> rows.map { case (key, cells) =>
    Json.obj("key" -> base64(key), "Cell" -> cells.map { case (column, cell) =>
      Json.obj("column" -> base64(column), "$" -> Base64.getEncoder.encodeToString(cell.value), "timestamp" -> cell.timestamp)
    })
  })

  private def answer(exchange: HttpExchange): Unit = synchronized {
    val segments = exchange.getRequestURI.getPath.stripPrefix(path).split("/").filter(_.nonEmpty).toList
    lazy val body = Json.parse(scala.io.Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString)
    def reply(status: Int, json: Option[JsValue] = None): Unit = {
      val bytes = json.map(Json.stringify(_).getBytes(UTF_8)).getOrElse(Array[Byte]())
      if (json.isDefined) exchange.getResponseHeaders.set("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, if (bytes.isEmpty) -1 else bytes.length)
      exchange.getResponseBody.write(bytes)
    }

    (exchange.getRequestMethod, segments) match {
      case ("PUT", table :: "scanner" :: Nil) => tables.get(table) match {
        case None => reply(404)
        case Some(rows) =>
          val start = (body \ "startRow").asOpt[String].map(text)
          val end = (body \ "endRow").asOpt[String].map(text)
          // Columns match here only as whole family:qualifier strings, so a bare family name
          // selects nothing, whereas HBase REST takes a family alone to mean all its columns.
          val columns = (body \ "columns").asOpt[Seq[String]].map(_.map(text).toSet)
          val filter = (body \ "filter").asOpt[String].map(Json.parse)
          // Only a RowFilter with op EQUAL and a SubstringComparator or BinaryPrefixComparator is
          // understood. Any other filter gets 400 here, whereas HBase REST accepts its other
          // filter types and ops.
          val keep: Option[String => Boolean] = filter match {
            case None => Some(_ => true)
            case Some(f) if (f \ "type").asOpt[String] == Some("RowFilter") && (f \ "op").asOpt[String] == Some("EQUAL") =>
              val value = (f \ "comparator" \ "value").as[String]
              (f \ "comparator" \ "type").asOpt[String] match {
                // The substring match here is case-sensitive, whereas HBase's SubstringComparator
                // compares case-insensitively.
                case Some("SubstringComparator") => val part = held(value); Some(_.contains(part))
                // this comparator's value comes in base64
                case Some("BinaryPrefixComparator") => val prefix = text(value); Some(_.startsWith(prefix))
                case _ => None
              }
            case _ => None
          }
          keep match {
            case None => reply(400)
            case Some(keepKey) =>
              val ranged = end.fold(start.fold(rows)(rows.from))(e => rows.range(start.getOrElse(""), e))
              val cells = for ((key, row) <- ranged.toSeq if keepKey(key); (column, cell) <- row.toSeq if columns.forall(_(column)))
                yield (key, column, cell)
              lastScanner += 1
              scanners(lastScanner.toString) = (mutable.Queue(cells: _*), (body \ "batch").asOpt[Int].getOrElse(Int.MaxValue))
              val host = exchange.getRequestHeaders.getFirst("Host")
              exchange.getResponseHeaders.set("Location", s"http://$host$path/$table/scanner/$lastScanner")
              reply(201)
          }
      }
      case ("GET", _ :: "scanner" :: id :: Nil) => scanners.get(id) match {
        case None => reply(404)
        case Some((queue, _)) if queue.isEmpty => reply(204)
        case Some((queue, batch)) =>
          val cells = (1 to math.min(batch, queue.size)).map(_ => queue.dequeue())
          // consecutive cells of one key make one row
          val rows = cells.foldLeft(List[(String, List[(String, Cell)])]()) {
            case ((key, row) :: done, (k, column, cell)) if k == key => (key, (column, cell) :: row) :: done
            case (done, (k, column, cell)) => (k, List((column, cell))) :: done
          }
          reply(200, Some(rowSet(rows.reverse.map { case (key, row) => (key, row.reverse) })))
      }
      case ("DELETE", _ :: "scanner" :: id :: Nil) => reply(if (scanners.remove(id).isDefined) 200 else 404)
      case ("GET", table :: key :: columns) =>
        val wanted = columns.headOption.map(_.split(",").map(held).toSet)
        val keyText = held(key)
        tables.get(table).flatMap(_.get(keyText)).map(_.toSeq.filter(c => wanted.forall(_(c._1)))).filter(_.nonEmpty) match {
          case None => reply(404)
          case Some(cells) => reply(200, Some(rowSet(Seq((keyText, cells)))))
        }
      case ("POST", table :: _ :: Nil) =>
        val now = System.currentTimeMillis
        for (row <- (body \ "Row").as[Seq[JsValue]]) {
          val key = text((row \ "key").as[String])
          val cells = (row \ "Cell").as[Seq[JsValue]].map { c =>
            text((c \ "column").as[String]) -> Cell(Base64.getDecoder.decode((c \ "$").as[String]), (c \ "timestamp").asOpt[Long].getOrElse(now))
          }
          val rows = tables.getOrElse(table, TreeMap[String, Row]())
          tables(table) = rows.updated(key, rows.getOrElse(key, TreeMap[String, Cell]()) ++ cells)
        }
        reply(200)
      case ("DELETE", table :: key :: column) =>
        val keyText = held(key)
        val rows = tables.getOrElse(table, TreeMap[String, Row]())
        (rows.get(keyText), column.headOption.map(held)) match {
          case (Some(_), None) => tables(table) = rows - keyText; reply(200)
          case (Some(row), Some(c)) if row.contains(c) =>
            tables(table) = if (row.size == 1) rows - keyText else rows.updated(keyText, row - c)
            reply(200)
          case _ => reply(404)
        }
      case _ => reply(400)
    }
  }
}

object HBaseRestStub {
  def main(args: Array[String]): Unit = {
    val stub = new HBaseRestStub(args.headOption.fold(8070)(_.toInt), args.lift(1).getOrElse("/api/hbase"))
    stub.start()
    println("HBase REST stand-in on port " + stub.port)
  }
}
