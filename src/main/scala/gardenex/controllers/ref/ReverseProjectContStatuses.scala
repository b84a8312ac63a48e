/*
 * Wraps the ProjectContStatuses list action in a HandlerRef that describes a parameterless GET at
 * the route prefix plus api/v1/projectconts.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseProjectContStatuses {


def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectContStatuses.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectContStatuses", "list", Seq(), "GET", """""", _prefix + """api/v1/projectconts""")
    )
}
                      
    
  }

}
