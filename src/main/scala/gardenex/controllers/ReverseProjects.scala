/*
 * Reverse routes for projects. The list and post routes share api/v1/projects. The get and delete
 * routes append the id as one more path segment, encoded by dynamicString.
 */
import play.api.mvc.{ Call, PathBindable }
import play.core.Router.dynamicString

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers {

  class ReverseProjects {

    def delete(id: String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/projects/" + implicitly[PathBindable[String]].unbind("id", dynamicString(id)))
    }

    def post(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/projects")
    }

    def list(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/projects")
    }

    def get(id: String): Call = {
      // DefaultModeTest expects get("P1").url to be /api/v1/projects/P1.
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/projects/" + implicitly[PathBindable[String]].unbind("id", dynamicString(id)))
    }

  }

}
