/*
 * Reverse route for listing project classes: a GET to api/v1/projectclasses under both prefixes.
 */
import play.api.mvc.Call

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers {

  class ReverseProjectClasses {

    def list(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/projectclasses")
    }

  }

}
