/*
 * Builds HandlerRefs for four Projects actions, each pairing the controller call with a HandlerDef
 * for its verb and path under the shared prefix. Two pairs share a path: post and list use
 * api/v1/projects, while delete and get use api/v1/projects/$id<[^/]+>. In each pair only the HTTP
 * verb tells the routes apart.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseProjects {


/**
 * The id fills the single-segment $id<[^/]+> slot, so an id containing a slash cannot match this
 * route.
 */
def delete(id:String): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Projects.delete(id), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Projects", "delete", Seq(classOf[String]), "DELETE", """""", _prefix + """api/v1/projects/$id<[^/]+>""")
    )
}
                      

/**
 * This is a POST with no path parameters, so its parameter type list is empty.
 */
def post(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Projects.post(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Projects", "post", Seq(), "POST", "POST\t\t\t/api/v1/projects/:id\t\t\t\t\t\t\t\t\t\tgardenex.controllers.Projects.put(id)", _prefix + """api/v1/projects""")
    )
}
                      

def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Projects.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Projects", "list", Seq(), "GET", "GET\t\t\t/api/v1/projects/:id/:cols\t\t\t\t\t\t\tgardenex.controllers.Projects.get(id: String, cols: String)", _prefix + """api/v1/projects""")
    )
}
                      

/**
 * Same path and parameter types as delete, but registered for GET.
 */
def get(id:String): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.Projects.get(id), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.Projects", "get", Seq(classOf[String]), "GET", """""", _prefix + """api/v1/projects/$id<[^/]+>""")
    )
}
                      
    
  }

}
