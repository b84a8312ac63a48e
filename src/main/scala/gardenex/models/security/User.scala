/*
 * Presents a session user to Deadbolt as a Subject whose one role comes from a configured user
 * store; permissions are always empty.
 */
package gardenex.models.security

import be.objectify.deadbolt.core.models.Subject
import gardenex.models.{HBaseUserModel, MemoryUserModel, UserModel}
import org.slf4j.LoggerFactory
import play.api.Play.current
import java.util.{List => JList}

class User(val userName: String) extends Subject {
  val logger = LoggerFactory.getLogger(this.getClass)

  /**
   * An absent gardenex.testMode setting counts as true, which selects the in-memory store.
   */
  val testMode = play.api.Play.configuration.getBoolean("gardenex.testMode").getOrElse(true)
  val userModel: UserModel = if (testMode) MemoryUserModel else HBaseUserModel

  override def getRoles: JList[SecurityRole] = {
    import scala.collection.JavaConversions._

    // A found user yields one role built from its roleCode; an unknown name yields no roles.
    val roles: List[SecurityRole] = userModel.getUser(userName, null) match {
      case Some(user) => List(new SecurityRole(user.roleCode.get))
      case None => List.empty
    }
    roles
  }

  override def getPermissions: JList[UserPermission] = {
    import scala.collection.JavaConversions._
    logger.debug("getPermissions")
    val permissions: List[UserPermission] = List.empty
    permissions
  }

  override def getIdentifier: String = {
    userName
  }
}
