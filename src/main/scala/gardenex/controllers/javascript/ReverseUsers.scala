/*
 * Builds a JavaScript GET route to the login endpoint, putting the id into the URL path after
 * encodeURIComponent and the String path unbinder.
 */
import play.api.mvc.PathBindable
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseUsers {

    def login: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Users.login",
      """
      function(id) {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/login/" + (""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", encodeURIComponent(id))})
      }
   """
    )
  
  }


}
