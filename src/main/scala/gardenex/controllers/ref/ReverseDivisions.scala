/*
 * Wraps the Divisions list action in a HandlerRef whose HandlerDef records a parameterless GET on
 * the route prefix followed by api/v1/divisions.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseDivisions {


def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Divisions.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Divisions", "list", Seq(), "GET", """ Divisions""", _prefix + """api/v1/divisions""")
    )
}
                      
    
  }

}
