/*
 * Wraps the Users login action in a HandlerRef for a GET on api/v1/login. Its id fills one
 * slash-free path segment, declared as a single String parameter.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseUsers {


def login(id:String): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Users.login(id), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Users", "login", Seq(classOf[String]), "GET", """ Users""", _prefix + """api/v1/login/$id<[^/]+>""")
    )
}
                      
    
  }

}
