/*
 * Builds JavaScript reverse routes for the projects API: create, list, fetch and delete. All four
 * share the URL base _prefix plus _defaultPrefix followed by api/v1/projects, and get and delete
 * add an id segment.
 */
import play.api.mvc.PathBindable
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseProjects {

    /**
     * The id is URI-encoded in JavaScript, then handed to the String path unbinder, whose source
     * is spliced into this string when the Scala method runs.
     */
    def delete: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Projects.delete",
      """
      function(id) {
      return _wA({method:"DELETE", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projects/" + (""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", encodeURIComponent(id))})
      }
   """
    )
  
    def post: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Projects.post",
      """
      function() {
      return _wA({method:"POST", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projects"})
      }
   """
    )
  
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Projects.list",
      """
      function() {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projects"})
      }
   """
    )
  
    /**
     * Same URL shape as delete; only the HTTP method differs.
     */
    def get: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.Projects.get",
      """
      function(id) {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/projects/" + (""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", encodeURIComponent(id))})
      }
   """
    )
  
  }


}
