/*
 * Reverse routes for project histories. The delete route puts the history id into the path,
 * encoded as one path segment by dynamicString. The post route targets the bare collection URL.
 * The list route adds email and month as a query string.
 */
import play.api.mvc.{ Call, PathBindable, QueryStringBindable }
import play.core.Router.{ dynamicString, queryString }

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers {

  class ReverseProjectHistories {

    def delete(id: String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/histories/project/" + implicitly[PathBindable[String]].unbind("id", dynamicString(id)))
    }

    def post(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/histories/project")
    }

    def list(email: String, month: Option[String]): Call = {
      // The email parameter is always unbound, and month goes through the Option binder.
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/histories/project" + queryString(List(Some(implicitly[QueryStringBindable[String]].unbind("email", email)), Some(implicitly[QueryStringBindable[Option[String]]].unbind("month", month)))))
    }

  }

}
