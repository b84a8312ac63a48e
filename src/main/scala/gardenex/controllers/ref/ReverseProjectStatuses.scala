/*
 * Wraps the ProjectStatuses list action in a HandlerRef that describes a parameterless GET on the
 * route prefix plus api/v1/projectstatuses.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseProjectStatuses {


def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectStatuses.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectStatuses", "list", Seq(), "GET", """""", _prefix + """api/v1/projectstatuses""")
    )
}
                      
    
  }

}
