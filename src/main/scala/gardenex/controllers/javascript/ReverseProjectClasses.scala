/*
 * Builds one JavaScript reverse route, for listing project classes, whose script calls _wA with a
 * GET and a prefixed fixed URL.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  /**
   * Holds no state; its route is rebuilt on each call to list.
   */
  class ReverseProjectClasses {

    /**
     * Argument-free GET on api/v1/projectclasses behind both router prefixes.
     */
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectClasses.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projectclasses"})
      }
   """
    )
  
  }


}
