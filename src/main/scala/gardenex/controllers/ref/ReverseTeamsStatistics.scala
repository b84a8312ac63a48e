/*
 * Wraps the TeamsStatistics list action in a HandlerRef that describes a parameterless GET on the
 * prefix plus api/v1/statistics/teams.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseTeamsStatistics {


def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.TeamsStatistics.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.TeamsStatistics", "list", Seq(), "GET", """ Team Statistics""", _prefix + """api/v1/statistics/teams""")
    )
}
                      
    
  }

}
