/*
 * Builds a JavaScript GET route for teams with an optional divCode filter; a null divCode puts a
 * null entry in the query list, and otherwise the Option unbinder formats it.
 */
import play.api.mvc.QueryStringBindable
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseTeams {

    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Teams.list",
      """
      function(divCode) {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/teams" + _qS([(divCode == null ? null : (""" + implicitly[QueryStringBindable[Option[String]]].javascriptUnbind + """)("divCode", divCode))])})
      }
   """
    )
  
  }


}
