/*
 * Gives HandlerRefs for two project statistics actions. Each describes a parameterless GET under
 * the shared prefix: sum at api/v1/statistics/projectsums and list at api/v1/statistics/projects.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseProjectsStatistics {


/**
 * An empty comment string leaves this route without a description.
 */
def sum(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectsStatistics.sum(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectsStatistics", "sum", Seq(), "GET", """""", _prefix + """api/v1/statistics/projectsums""")
    )
}
                      

def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.ProjectsStatistics.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.ProjectsStatistics", "list", Seq(), "GET", """ Project Statistics""", _prefix + """api/v1/statistics/projects""")
    )
}
                      
    
  }

}
