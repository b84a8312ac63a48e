/*
 * Reverse routes for project statistics: GET URLs for the monthly project rows and for their
 * per-project sums, under both prefixes.
 */
import play.api.mvc.Call

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers {

  class ReverseProjectsStatistics {

    def sum(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/statistics/projectsums")
    }

    def list(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/statistics/projects")
    }

  }

}
