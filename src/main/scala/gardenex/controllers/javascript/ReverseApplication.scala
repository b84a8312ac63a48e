/*
 * Builds the JavaScript reverse route for Application.index, a GET whose URL is the bare route
 * prefix with nothing appended.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix }

package gardenex.controllers.javascript {

  class ReverseApplication {

    def index: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Application.index",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix} + """"})
      }
   """
    )
  
  }


}
