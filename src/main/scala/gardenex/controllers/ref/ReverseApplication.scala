/*
 * Builds a HandlerRef for the home page action, pairing the Application.index call with its GET
 * route metadata at the bare route prefix.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseApplication {


def index(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Application.index(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Application", "index", Seq(), "GET", """ Home page""", _prefix + """""")
    )
}
                      
    
  }

}
