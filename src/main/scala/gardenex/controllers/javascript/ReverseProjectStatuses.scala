/*
 * Builds one JavaScript reverse route for the ProjectStatuses list action; the router prefixes are
 * read in Scala and baked into the script as a string literal.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseProjectStatuses {

    /**
     * Argument-free GET on the fixed segment projectstatuses, behind both prefixes.
     */
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectStatuses.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projectstatuses"})
      }
   """
    )
  
  }


}
