/*
 * Pairs three project history actions with their route metadata. delete, post and list each yield
 * a HandlerRef. Its HandlerDef records the controller name, the method name, the parameter types
 * in call order, the HTTP verb and the path after the shared prefix. post and list share the path
 * api/v1/histories/project and differ only by verb.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseProjectHistories {


/**
 * Seq(classOf[String]) lines up with the single id argument. The $id<[^/]+> pattern matches
 * exactly one path segment, so abc12 fits and a/b does not.
 */
def delete(id:String): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectHistories.delete(id), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectHistories", "delete", Seq(classOf[String]), "DELETE", """""", _prefix + """api/v1/histories/project/$id<[^/]+>""")
    )
}
                      

def post(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectHistories.post(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectHistories", "post", Seq(), "POST", "GET\t\t\t/api/v1/histories/project/:id/:cols\t\t\tgardenex.controllers.ProjectHistories.get(id: String, cols: String)\nGET\t\t\t/api/v1/histories/project\t\t\t\t\t\t\t\tgardenex.controllers.ProjectHistories.list", _prefix + """api/v1/histories/project""")
    )
}
                      

/**
 * The types are listed as String then Option[String] to match email and month. The path has no
 * placeholder for either of them.
 */
def list(email:String, month:Option[String]): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectHistories.list(email, month), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectHistories", "list", Seq(classOf[String], classOf[Option[String]]), "GET", """ Project History""", _prefix + """api/v1/histories/project""")
    )
}
                      
    
  }

}
