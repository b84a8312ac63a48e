/*
 * Builds JavaScript reverse routes for the division statistics actions, each pairing a controller
 * action name with script source that issues a GET.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseDivisionsStatistics {

    /**
     * sum uses divisionsums and list uses divisions. Both are argument-free GETs under
     * api/v1/statistics.
     */
    def sum: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.DivisionsStatistics.sum",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/statistics/divisionsums"})
      }
   """
    )
  
    /**
     * The prefixes are joined in Scala when this runs and quoted into the script, so with "/app"
     * and "/" the emitted url is "/app/" + "api/v1/statistics/divisions".
     */
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.DivisionsStatistics.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/statistics/divisions"})
      }
   """
    )
  
  }


}
