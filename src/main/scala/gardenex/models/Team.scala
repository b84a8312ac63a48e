/*
 * Models teams and looks them up by division code from one of two sources behind a common trait: a
 * fixed in-memory map, or an HBase table. The HBase path builds a scanner description with a
 * configured batch size, the two requested columns and an optional row-key filter. It then opens a
 * scanner, reads the rows and turns each row into a Team. Both sources return None rather than an
 * empty list when they find nothing.
 */
package gardenex.models

import gardenex.hbase.HBaseUtil
import gardenex.models.hbase.{ScannerModel, FilterModel, ByteArrayComparableModel, RowSetModel}
import org.slf4j.{Logger, LoggerFactory}

import scala.collection.mutable.ListBuffer

// ---------------------------------------------------------
// case class

case class Team(teamCode: String,
                teamName: String,
                divCode: String,
                groupCode: Option[String] = None,
                teamExists: Option[String] = None,
                updateDate: Option[Double] = None)

// ---------------------------------------------------------
// trait

trait TeamModel {
  val logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * Passing None asks for every team; Some(code) asks only for that division's teams.
   */
  def getTeams(divCode: Option[String] = None): Option[List[Team]]
}

// ---------------------------------------------------------
// implementation

object MemoryTeamModel extends TeamModel {
  override val logger: Logger = LoggerFactory.getLogger(this.getClass)

  // divCode: d_0007 ~ d_0012
  val teams: Map[String, List[Team]] = Map(
    "d_0007" -> List(
      Team(divCode = "d_0007", teamCode = "t_0003", teamName = "\uc0ac\uc5c5\uae30\ud68d\ud300")
    ),
    "d_0008" -> List(
      Team(divCode = "d_0008", teamCode = "t_0006", teamName = "\uc2e0\uc0ac\uc5c5\uac1c\ubc1c\ud300"),
      Team(divCode = "d_0008", teamCode = "t_0007", teamName = "\ud574\uc678\uc0ac\uc5c5\ud300"),
      Team(divCode = "d_0008", teamCode = "t_0008", teamName = "Technical Sales\ud300")
    ),
    "d_0009" -> List(
      Team(divCode = "d_0009", teamCode = "t_0004", teamName = "\uc0ac\uc5c5\uc804\ub7b51\ud300"),
      Team(divCode = "d_0009", teamCode = "t_0005", teamName = "\uc0ac\uc5c5\uc804\ub7b52\ud300")
    ),
    "d_0010" -> List(
      Team(divCode = "d_0010", teamCode = "t_0011", teamName = "\uac1c\ubc1c3\ud300"),
      Team(divCode = "d_0010", teamCode = "t_0012", teamName = "\uac1c\ubc1c4\ud300")
    ),
    "d_0011" -> List(
      Team(divCode = "d_0011", teamCode = "t_0014", teamName = "\uac1c\ubc1c1\ud300"),
      Team(divCode = "d_0011", teamCode = "t_0015", teamName = "\uac1c\ubc1c2\ud300"),
      Team(divCode = "d_0011", teamCode = "t_0017", teamName = "\uae30\ubc18\uae30\uc220\ud300")
    ),
    "d_0012" -> List(
      Team(divCode = "d_0012", teamCode = "t_0018", teamName = "\uc11c\ube44\uc2a4\uac1c\ubc1c1\ud300"),
      Team(divCode = "d_0012", teamCode = "t_0019", teamName = "\uc11c\ube44\uc2a4\uac1c\ubc1c2\ud300"),
      Team(divCode = "d_0012", teamCode = "t_0020", teamName = "\uc11c\ube44\uc2a4\uac1c\ubc1c3\ud300"),
      Team(divCode = "d_0012", teamCode = "t_0021", teamName = "\uc11c\ube44\uc2a4\uac1c\ubc1c4\ud300"),
      Team(divCode = "d_0012", teamCode = "t_0022", teamName = "\uc11c\ube44\uc2a4\uac1c\ubc1c5\ud300"),
      Team(divCode = "d_0012", teamCode = "t_0023", teamName = "SE\ud300"),
      Team(divCode = "d_0012", teamCode = "t_0024", teamName = "QA\ud300")
    )
  )

  /**
   * With no code, every list in the map is flattened into one, in the map's iteration order. With
   * a code, the stored list is returned as is. For example, Some("d_0009") gives its two teams,
   * and a code with no entry gives None.
   */
  def getTeams(divCode: Option[String] = None): Option[List[Team]] = divCode match {
    case None => {
      Some(teams.values.toList.flatten)
    }
    case Some(d) => teams.get(d)
  }

}

object HBaseTeamModel extends TeamModel with gardenex.models.hbase.HBaseModelReadWrite {
  override val logger: Logger = LoggerFactory.getLogger(this.getClass)
  val TABLE = "team"

  def getTeams(divCode: Option[String] = None): Option[List[Team]] = {
    import play.api.Play.current
    logger.debug("### divCode: %s".format(divCode))
    // Falls back to 2*1024 = 2048 when the configuration key is absent.
    val size = play.api.Play.configuration.getInt("dataworks.api.hbase.batch-size").getOrElse(2*1024)
    val paramColumns = Array("cols:team_name".getBytes, "cols:div_code".getBytes)
    val filter: FilterModel = divCode match {
      case None => null
      case Some(divCode) => {
        // RowFilter with SubstringComparator tests the row key, so any row whose key contains the
        // division code anywhere passes, not only an exact match.
        val comparator = ByteArrayComparableModel("SubstringComparator", divCode)
        FilterModel("RowFilter", Some("EQUAL"), Some(comparator))
      }
    }

    // The null from the match above means no division was given, so the scanner is built without a
    // filter.
    val scanFilter: ScannerModel = if (filter != null) {
      // filter divCode
      import play.api.libs.json.Json
      // The filter model travels to the scanner as a JSON string, not as an object.
      val strFilter = Json.toJson(filter).toString
      ScannerModel(batch = Some(size), filter = Some(strFilter), columns = Some(paramColumns))
    } else {
      // not filter
      ScannerModel(batch = Some(size), columns = Some(paramColumns))
    }

    // A None location means no scanner could be opened; it is logged and the lookup yields None.
    HBaseUtil.createScanner(TABLE, scanFilter) match {
      case None => logger.debug("Scanner for '%s' NOT created".format(TABLE)); None
      case Some(lo) =>
        logger.debug("### location: %s".format(lo))
        // Rows are read from the scanner at the returned location; if no row set comes back, the
        // result is None.
        HBaseUtil.scanDistinct(lo) match {
          case Some(rowSet) =>
            toTeamList(rowSet)

          case None => None
        }
    }
  }

  def toTeamList(rowSet: RowSetModel): Option[List[Team]] = {
    val rows = rowSet.rows

    // An empty row set yields None rather than Some(Nil), matching the other failure cases.
    if (!rows.isEmpty) {

      val list: ListBuffer[Team] = ListBuffer()
      for (i <- 0 until rows.length) {
        // The row key becomes the team code and is decoded with the platform default charset,
        // while cell values below are decoded as UTF-8.
        val teamCode = new String(rows(i).key)
        logger.debug("%d key = %s\t".format(i + 1, teamCode))

        // These stay null when the row lacks the matching cell, so a Team can be built with a null
        // name or division.
        var teamName: String = null
        var divCode: String = null
        var teamExists: Option[String] = None
        var updateDate: Option[Double] = None

        for (cell <- rows(i).cells) {
          new String(cell.column) match {
            case "cols:team_name" =>
              teamName = new String(cell.value, "UTF-8")
            case "cols:div_code" =>
              divCode = new String(cell.value, "UTF-8")
            case "cols:team_exists" =>
              teamExists = Some(new String(cell.value, "UTF-8"))
            case "cols:update_date" =>
              // A non-numeric value throws NumberFormatException, which is not caught here and
              // escapes from getTeams.
              updateDate = Some(new String(cell.value, "UTF-8").toDouble)
            // Unknown columns are only logged, and the row is still kept.
            case s => logger.error("\ncolumn name: %s - Not match".format(s))
          }
        }

        list.append(Team(teamCode = teamCode, teamName = teamName, divCode = divCode))
      }

      Some(list.toList)

    } else None
  }

}
