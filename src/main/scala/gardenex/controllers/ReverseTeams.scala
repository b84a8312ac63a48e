/*
 * Reverse route for teams with an optional divCode query parameter. For example,
 * Teams.list(Some("d_0008")) gives /api/v1/teams?divCode=d_0008, as DefaultModeTest checks.
 */
import play.api.mvc.{ Call, QueryStringBindable }
import play.core.Router.queryString

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers {

  class ReverseTeams {

    def list(divCode: Option[String]): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/teams" + queryString(List(Some(implicitly[QueryStringBindable[Option[String]]].unbind("divCode", divCode)))))
    }

  }

}
