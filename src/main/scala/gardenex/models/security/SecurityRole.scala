/*
 * Wraps a role name so Deadbolt can read it back through getName.
 */
package gardenex.models.security

import org.slf4j.LoggerFactory

class SecurityRole(val roleName: String) extends be.objectify.deadbolt.core.models.Role {
  val logger = LoggerFactory.getLogger(this.getClass)

  override def getName: String = {
    roleName
  }
}
