/*
 * Wraps the ProjectClasses list action in a HandlerRef that describes a parameterless GET on the
 * route prefix plus api/v1/projectclasses.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseProjectClasses {


def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectClasses.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectClasses", "list", Seq(), "GET", """""", _prefix + """api/v1/projectclasses""")
    )
}
                      
    
  }

}
