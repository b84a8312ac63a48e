/*
 * Builds one JavaScript reverse route for the ProjectContStatuses list action, whose script takes
 * no arguments and requests a URL fixed when the route is built.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseProjectContStatuses {

    /**
     * Argument-free GET. The path segment is projectconts, not projectcontstatuses.
     */
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectContStatuses.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projectconts"})
      }
   """
    )
  
  }


}
