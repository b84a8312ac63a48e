/*
 * Builds JavaScript reverse routes for the project statistics sum and list actions, each a
 * no-argument script that passes _wA a GET method and a URL.
 */
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseProjectsStatistics {

    /**
     * sum and list differ only in the last path segment under api/v1/statistics: projectsums
     * versus projects.
     */
    def sum: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectsStatistics.sum",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/statistics/projectsums"})
      }
   """
    )
  
    /**
     * Like sum, this is a def, so each call reads the router prefixes again and builds a new
     * route.
     */
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectsStatistics.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/statistics/projects"})
      }
   """
    )
  
  }


}
