/*
 * Builds JavaScript source for a parameterless GET to the team statistics API; for example, if
 * _prefix plus _defaultPrefix is "/", the URL is "/api/v1/statistics/teams".
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseTeamsStatistics {

    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.TeamsStatistics.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/statistics/teams"})
      }
   """
    )
  
  }


}
