/*
 * Gives HandlerRefs for two division statistics actions. Each pairs the controller call with a
 * HandlerDef for a parameterless GET under the shared route prefix: sum at
 * api/v1/statistics/divisionsums and list at api/v1/statistics/divisions.
 */
import Routes.{prefix => _prefix}
import play.core.Router.HandlerDef

package gardenex.controllers.ref {

  class ReverseDivisionsStatistics {


/**
 * The empty comment string means this route carries no description.
 */
def sum(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.DivisionsStatistics.sum(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.DivisionsStatistics", "sum", Seq(), "GET", """""", _prefix + """api/v1/statistics/divisionsums""")
    )
}
                      

def list(): play.api.mvc.HandlerRef[_] = {
    new _root_.play.api.mvc.HandlerRef(
      gardenex.controllers.DivisionsStatistics.list(), HandlerDef(this.getClass.getClassLoader, "", "gardenex.controllers.DivisionsStatistics", "list", Seq(), "GET", """ Division Statistics""", _prefix + """api/v1/statistics/divisions""")
    )
}
                      
    
  }

}
