/*
 * Reverse route for login: a GET to api/v1/login/ followed by the id, path-encoded by
 * dynamicString.
 */
import play.api.mvc.{ Call, PathBindable }
import play.core.Router.dynamicString

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers {

  class ReverseUsers {

    def login(id: String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/login/" + implicitly[PathBindable[String]].unbind("id", dynamicString(id)))
    }

  }

}
