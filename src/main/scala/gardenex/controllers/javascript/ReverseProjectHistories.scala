/*
 * Builds JavaScript reverse routes for project histories: delete by id, post, and list filtered by
 * query string. Each Scala method returns source text whose URL starts with _prefix plus
 * _defaultPrefix, with the bindable unbinders spliced in as JavaScript functions.
 */
import play.api.mvc.{ QueryStringBindable, PathBindable }
import play.core.Router.JavascriptReverseRoute

import Routes.{ prefix => _prefix, defaultPrefix => _defaultPrefix }

package gardenex.controllers.javascript {

  class ReverseProjectHistories {

    /**
     * The id is URI-encoded in the browser before the String path unbinder receives it.
     */
    def delete: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectHistories.delete",
      """
      function(id) {
      return _wA({method:"DELETE", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/histories/project/" + (""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", encodeURIComponent(id))})
      }
   """
    )
  
    def post: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectHistories.post",
      """
      function() {
      return _wA({method:"POST", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/histories/project"})
      }
   """
    )
  
    /**
     * email always goes into the query list, while a null month becomes a null entry and is never
     * passed to the Option unbinder.
     */
    def list: JavascriptReverseRoute = JavascriptReverseRoute(
      "gardenex.controllers.ProjectHistories.list",
      """
      function(email,month) {
      return _wA({method:"GET", url:"""" + {_prefix + _defaultPrefix} + """" + "api/v1/histories/project" + _qS([(""" + implicitly[QueryStringBindable[String]].javascriptUnbind + """)("email", email), (month == null ? null : (""" + implicitly[QueryStringBindable[Option[String]]].javascriptUnbind + """)("month", month))])})
      }
   """
    )
  
  }


}
