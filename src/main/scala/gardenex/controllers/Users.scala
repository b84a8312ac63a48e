package gardenex.controllers

import play.api.mvc._
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import org.slf4j.{Logger, LoggerFactory}
import gardenex.models.{UserModel, MemoryUserModel, HBaseUserModel, User}
import gardenex.security.MyDeadboltHandler
import be.objectify.deadbolt.scala.DeadboltActions

/**
 * regist, update, and delete users who can login.
 */
trait Users extends DeadboltActions {
  // Self-type: the trait can only be mixed into a Play Controller, which supplies Ok, BadRequest
  // and the other result helpers used below.
  this: Controller =>
  val logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * An email must end with this suffix before login goes further; the check is a case-sensitive
   * endsWith on the whole string.
   */
  val emailDomain: String = "@company.example"

  import play.api.Play
  // the in-memory model is used unless the configuration turns test mode off
  val testMode = Play.configuration(Play.current).getBoolean("gardenex.testMode").getOrElse(true)
  /**
   * Chosen once, when the trait is initialised; a missing gardenex.testMode key counts as true, so
   * the memory model is used unless the key is set to false.
   */
  val userModel:UserModel = testMode match {
    case true => MemoryUserModel
    case false => HBaseUserModel
  }

  /**
   * Writes a User as a flat object with twelve fields in the order of User's constructor; fields
   * holding None are left out, not written as null.
   */
  implicit val userWrites: Writes[User] = (
    (JsPath \ "empEmail").write[String] and
      (JsPath \ "empName").writeNullable[String] and
      (JsPath \ "nameGoogle").writeNullable[String] and
      (JsPath \ "hireDate").writeNullable[String] and
      (JsPath \ "leaveDate").writeNullable[String] and
      (JsPath \ "updateDate").writeNullable[Double] and
      (JsPath \ "divCode").writeNullable[String] and
      (JsPath \ "groupCode").writeNullable[String] and
      (JsPath \ "teamCode").writeNullable[String] and
      (JsPath \ "roleCode").writeNullable[String] and
      (JsPath \ "roleName").writeNullable[String] and
      (JsPath \ "grantDate").writeNullable[Double]
    )(unlift(User.unapply))
  /**
   * Unlike the writer, reads every field from under a top-level "user" object, so a body must look
   * like {"user": {"empEmail": ...}}; only empEmail is required.
   */
  implicit val userReads: Reads[User] = (
    (JsPath \ "user" \ "empEmail").read[String] and
      (JsPath \ "user" \ "empName").readNullable[String] and
      (JsPath \ "user" \ "nameGoogle").readNullable[String] and
      (JsPath \ "user" \ "hireDate").readNullable[String] and
      (JsPath \ "user" \ "leaveDate").readNullable[String] and
      (JsPath \ "user" \ "updateDate").readNullable[Double] and
      (JsPath \ "user" \ "divCode").readNullable[String] and
      (JsPath \ "user" \ "groupCode").readNullable[String] and
      (JsPath \ "user" \ "teamCode").readNullable[String] and
      (JsPath \ "user" \ "roleCode").readNullable[String] and
      (JsPath \ "user" \ "roleName").readNullable[String] and
      (JsPath \ "user" \ "grantDate").readNullable[Double]
    )(User.apply _)

  // registers an unknown employee on first login
  def login(email: String) = Action { request =>
    // Optional display name from the query string; when absent it shows as an empty string in
    // messages and as None in a new user.
    val nameGoogle = request.getQueryString("name")

    if (! email.endsWith(emailDomain)) {
      BadRequest(Json.toJson(Map("error" -> "%s<%s> is NOT an employee of Example Company.".format(nameGoogle.getOrElse(""), email))))

    } else {
      // Passes null for cols, just as get does by default.
      userModel.getUser(email, null) match {
        case Some(u) => {
          Ok(Json.obj("user" -> Json.toJson(u))).withSession(Security.username -> email)
        }
        case None => {
          // Whole seconds since the epoch, with integer division dropping milliseconds (1999 ms
          // gives 1); the same value fills updateDate and grantDate.
          val timestamp = System.currentTimeMillis() / 1000
          // A new user gets the query name as both empName and nameGoogle, and roleCode "user";
          // every other field is None.
          val newUser = new User(
            email, nameGoogle, nameGoogle,
            None, None,
            Some(timestamp),
            None, None, None,
            Some("user"), None,
            Some(timestamp)
          )
          // addUser returns a status code; only 200 counts as stored, and only then is the session
          // set.
          userModel.addUser(newUser) match {
            case 200 =>
              Ok(Json.obj("user" -> Json.toJson(newUser))).withSession(Security.username -> email)
            case _ =>
              InternalServerError(Json.toJson(Map("error" -> "cannot put a user(%s<%s>)".format(nameGoogle.getOrElse(""), email))))
          }
        }
      }
    }
  }

  def get(id: String, cols: String = null) = Action { request =>
    userModel.getUser(id, cols) match {
      case Some(u) => Ok(Json.obj("user" -> Json.toJson(u)))
      // An unknown id still answers 200 with {"user": null}, whereas list answers 404 when it
      // finds nothing.
      case None => Ok(Json.obj("user" -> Json.toJson(JsNull)))
    }
  }

  def list = Action { request =>
    userModel.getUserList match {
      case Some(us) => Ok(Json.obj("cnt" -> us.length, "users" -> Json.toJson(us)))
      case None => NotFound("Not found")
    }
  }

  /**
   * Only subjects with the "admin" role, as resolved by MyDeadboltHandler, reach the inner action.
   */
  def put(id: String) = Restrict(List(Array("admin")), new MyDeadboltHandler())(Action { request =>
    // asJson is None when the body is not JSON, which leads to the getOrElse branch.
    request.body.asJson.map { json =>
      json.validate[User] match {
        case s: JsSuccess[User] => {
          val user: User = s.get
          logger.debug("id = " + user.email)
          // The id in the path must equal the email in the body, so this route never stores a user
          // under another key.
          if (id != user.email) {
            BadRequest(Json.toJson(Map("error" -> "Not equal id='%s'".format(user.email))))
          } else {
            userModel.addUser(user) match {
              case 200 => Ok(JsNull)
              case _ => InternalServerError(Json.toJson(Map("error" -> "cannot put a user(%s)".format(user.email))))
            }
          }
        }
        case e: JsError => {
          logger.debug("error = " + e.toString)
          BadRequest(Json.toJson(Map("error" -> "cannot get Project from '%s'".format(json.toString))))
        }
      }
    }.getOrElse {
      BadRequest(Json.toJson(Map("error" -> "invalid json")))
    }
  })

  def delete(id: String, cols: String = null) = Restrict(List(Array("admin")), new MyDeadboltHandler())(Action { request =>
    // Maps the delUser status to a response with an empty body: 200 to Ok, 503 to
    // ServiceUnavailable, anything else to BadRequest.
    userModel.delUser(id, cols) match {
      case 200 => Ok
      case 503 => ServiceUnavailable
      case _ => BadRequest
    }
  })

}

/**
 * Singleton that mixes the trait into Play's Controller, so routes can refer to a single instance.
 */
object Users extends Controller with Users
