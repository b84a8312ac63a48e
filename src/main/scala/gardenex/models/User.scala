package gardenex.models

import org.slf4j.{Logger, LoggerFactory}
import gardenex.models.hbase.{CellModel, RowModel, RowSetModel, HBaseModelReadWrite}
import scala.collection.mutable
import scala.collection.mutable.ListBuffer
import gardenex.hbase.HBaseUtil

/**
 * email is the only required field and is the row key in both stores; every other field defaults
 * to None, which stands for an absent column.
 */
case class User(email:String, name: Option[String] = None, googleName: Option[String] = None,
                hireDate: Option[String] = None, leaveDate: Option[String] = None,
                updateDate: Option[Double] = None,
                divCode: Option[String] = None, groupCode: Option[String] = None, teamCode: Option[String] = None,
                roleCode: Option[String] = None, roleName: Option[String] = None,
                grantDate: Option[Double] = None)

case class UserList(count:Int, users:List[User])

/**
 * Implemented by both stores; the Int results are returned as status codes, such as 200 from the
 * in-memory addUser.
 */
trait UserModel {
  val logger: Logger = LoggerFactory.getLogger(this.getClass)
  def getUser(empEmail: String, cols: String): Option[User]
  def getUserList: Option[List[User]]
  def addUser(user: User): Int
  def delUser(empEmail: String, cols: String): Int
}

object MemoryUserModel extends UserModel {
  val users = mutable.Map[String, User](
    "admin.user@company.example" -> User(email = "admin.user@company.example", name = Some("홍길동"),
      googleName = Some("홍길동"), roleCode = Some("admin"), roleName = Some("시스템관리자"))
  )

  /**
   * cols is ignored here: the lookup is by exact email and gives None when that key is absent.
   */
  def getUser(email: String, cols: String): Option[User] = users.get(email)

  def getUserList: Option[List[User]] = None

  /**
   * Stores the user under its email, replacing an earlier entry: 200 either way.
   */
  def addUser(u: User): Int = {
    users.put(u.email, u)
    200
  }

  def delUser(email: String, cols: String): Int = 503
}

object HBaseUserModel extends UserModel with HBaseModelReadWrite {
  override val logger: Logger = LoggerFactory.getLogger(this.getClass)
  
  val TABLE = "emp"

  /**
   * toUserList returns None for an empty row set, so ul(0) is only reached when at least one row
   * exists; any extra rows are dropped.
   */
  def getUser(email: String, cols: String): Option[User] = {
    logger.debug("### id: %s, cols: %s".format(email, cols))

    val rowSet = HBaseUtil.getRowSet(TABLE, email, cols)
    rowSet match {
      case Some(rs) => toUserList(rs) match {
        case Some(ul) => Some(ul(0))
        case None => None
      }
      case None => None
    }
  }

  def getUserList: Option[List[User]] = {

    // Needs a running Play application for Play.current; the batch size falls back to 2048 when
    // the key is unset.
    val size = play.api.Play.configuration(play.api.Play.current).getInt("dataworks.api.hbase.batch-size").getOrElse(2048)

    // filter setting
    val paramColumns: Array[Array[Byte]] =
      // Only these five columns are requested, so users from getUserList have name, googleName,
      // divCode, teamCode and roleName at most; every other field stays None.
      Array("cols:emp_name".getBytes, "cols:name_google".getBytes, "belong:div_code".getBytes, "belong:team_code".getBytes, "role:role_name".getBytes)
    val scanFilter = hbase.ScannerModel(batch = Some(size), columns = Some(paramColumns))

    // create scanner
    val location = HBaseUtil.createScanner(TABLE, scanFilter)

    // scan
    location match {
      case Some(lo) => {
        logger.debug("### location: " + lo)
        
        // get data by scanning
        HBaseUtil.scanDistinct(lo) match {
          case Some(rs) => toUserList(rs) match {
            case Some(ul) => Some(ul)
            case None =>  None
          }
          case None => None
        }
      }
      case None => {
        logger.debug("Scanner for '%s' NOT created".format(TABLE));
        None
      }
    }
  }

  /**
   * The status from HBaseUtil.store is passed straight back to the caller.
   */
  def addUser(user: User): Int = {
    var users = toRowSetModel(List(user))
    HBaseUtil.store(TABLE, users)
  }

  def delUser(email: String, cols: String): Int = {
    if (cols == null)
      logger.debug("email = %s".format(email, cols))
    else 
      logger.debug("email = %s, query = %s".format(email, cols))

    // Option(cols) turns a null cols into None and any other value into Some, so callers may pass
    // null.
    HBaseUtil.del(TABLE, Some(email), Option(cols))
  }

  /**
   * Gives None rather than an empty list when there are no rows; otherwise one User per row, in
   * row order.
   */
  private def toUserList(rowSet: RowSetModel): Option[List[User]] = {

    val rows = rowSet.rows

    if (rows.isEmpty)
      None
    else {

      val list = new ListBuffer[User]

      logger.debug("### row count: " + rows.length)

      for (i <- 0 until rows.length) {
        // These are declared inside the loop so that each row starts with every field at None and
        // no value carries over from the previous row.
        var value = null: String
        var empName, nameGoogle, hireDate, leaveDate = None: Option[String]
        var updateDate = None: Option[Double]
        var divCode, groupCode, teamCode = None: Option[String]
        var roleCode, roleName = None: Option[String]
        var grantDate = None: Option[Double]

        // The key is decoded with the default charset, which matches the bare getBytes used for
        // the key in toRowSetModel.
        val empEmail = new String(rows(i).key)

        for (cell <- rows(i).cells) {

          // The name must match a case string exactly; if a column appears twice in one row, the
          // later cell wins.
          val colName = new String(cell.column)

          colName match {
            case "cols:emp_name" => {
              empName = Some(new String(cell.value, "UTF-8"))
            }
            case "cols:name_google" => {
              nameGoogle = Some(new String(cell.value, "UTF-8"))
            }
            case "cols:hire_date" => {
              hireDate = Some(new String(cell.value, "UTF-8"))
            }
            case "cols:leave_date" => {
              leaveDate = Some(new String(cell.value, "UTF-8"))
            }
            case "cols:update_date" => {
              // Text that is not a number throws NumberFormatException, which aborts the
              // conversion of the whole row set.
              updateDate = Some(new String(cell.value, "UTF-8").toDouble)
            }
            case "belong:div_code" => {
              divCode = Some(new String(cell.value, "UTF-8"))
            }
            case "belong:group_code" => {
              groupCode = Some(new String(cell.value, "UTF-8"))
            }
            case "belong:team_code" => {
              teamCode = Some(new String(cell.value, "UTF-8"))
            }
            case "role:role_code" => {
              value = new String(cell.value, "UTF-8")
              println("## role: " + value)
              roleCode = Some(value)
            }
            case "role:role_name" => {
              roleName = Some(new String(cell.value, "UTF-8"))
            }
            case "role:grant_date" => {
              grantDate = Some(new String(cell.value, "UTF-8").toDouble)
            }
            // An unknown column is logged and skipped, and the row still yields a User.
            case _ => logger.error("\ncolumn name: %s - Not match".format(colName))
          }

        }

        list.append(
          User(
            empEmail,
            empName,
            nameGoogle,
            hireDate,
            leaveDate,
            updateDate,
            divCode,
            groupCode,
            teamCode,
            roleCode,
            roleName,
            grantDate
          )
        )
      }
      
      Some(list.toList)
    }
  }

  private def toRowSetModel(userList: List[User]): RowSetModel = {
    val rowList = new ListBuffer[RowModel]
    for (user <- userList) {
      val cellList = new ListBuffer[CellModel]

      // The key is encoded with the default charset, which is what toUserList expects when it
      // decodes it.
      val key = user.email.getBytes
      logger.debug("key=" + user.email + "\t")

      // A None field adds no cell, so the row carries only the fields that are set.
      user.name match {
        case Some(v) => cellList.append(CellModel("cols:emp_name".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.googleName match {
        case Some(v) => cellList.append(CellModel("cols:name_google".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }

      user.hireDate match {
        case Some(v) => cellList.append(CellModel("cols:hire_date".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.leaveDate match {
        case Some(v) => cellList.append(CellModel("cols:leave_date".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.updateDate match {
        // The Double is written as its toString text: Some(1.5E9) is stored as the bytes of
        // "1.5E9", which toUserList parses back to 1.5E9.
        case Some(v) => cellList.append(CellModel("cols:update_date".getBytes, v.toString.getBytes))
        case None => {}
      }

      user.divCode match {
        case Some(v) => cellList.append(CellModel("belong:div_code".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.groupCode match {
        case Some(v) => cellList.append(CellModel("belong:group_code".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.teamCode match {
        case Some(v) => cellList.append(CellModel("belong:team_code".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }

      user.roleCode match {
        case Some(v) => cellList.append(CellModel("role:role_code".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.roleName match {
        case Some(v) => cellList.append(CellModel("role:role_name".getBytes, v.getBytes("UTF-8")))
        case None => {}
      }
      user.grantDate match {
        case Some(v) => cellList.append(CellModel("role:grant_date".getBytes, v.toString.getBytes))
        case None => {}
      }

      rowList.append(
        RowModel(key, cellList.toList)
      )
    }

    // One RowModel per input user, in input order.
    RowSetModel(rowList.toList)
  }
  
}
