/*
 * Builds JavaScript source for a parameterless GET to the divisions API; the URL joins the route
 * prefix, the default prefix and the fixed path.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseDivisions {

    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Divisions.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/divisions"})
      }
   """
    )
  
  }


}
