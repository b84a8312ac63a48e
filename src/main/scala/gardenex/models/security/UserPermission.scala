/*
 * Wraps a permission string that Deadbolt reads back through getValue.
 */
package gardenex.models.security

class UserPermission(val value: String) extends be.objectify.deadbolt.core.models.Permission {
  override def getValue: String = {
    value
  }
}
