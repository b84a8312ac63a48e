/*
 * Wraps the Teams list action in a HandlerRef. Its HandlerDef declares one Option[String]
 * parameter matching divCode and a GET on api/v1/teams.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseTeams {


def list(divCode:Option[String]): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Teams.list(divCode), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Teams", "list", Seq(classOf[Option[String]]), "GET", """ Teams""", _prefix + """api/v1/teams""")
    )
}
                      
    
  }

}
