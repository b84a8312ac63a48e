/*
 * Reverse route for the home page: a GET to the bare router prefix.
 */
import play.api.mvc.Call

import Routes.{ prefix => _prefix }

package gardenex.controllers {

  class ReverseApplication {

    def index(): Call = {
      Call("GET", _prefix)
    }

  }

}
