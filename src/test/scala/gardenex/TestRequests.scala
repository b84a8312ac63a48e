package gardenex

import org.junit.Assert._
import play.api.libs.json.JsValue
import play.api.mvc.Result
import play.api.test.FakeRequest
import play.api.test.Helpers._

import scala.concurrent.Future

/**
 * Requests through the router of the running application, as a logged-in user or none.
 */
object TestRequests {
  val admin = "admin.user@company.example"

  /** sends a request through the router, in the session that the user's login gives */
  def send(method: String, path: String, user: Option[String] = None, body: Option[JsValue] = None): Future[Result] = {
    val sessionData = user.map(u => session(login(u)).data.toSeq).getOrElse(Nil)
    val request = FakeRequest(method, path).withSession(sessionData: _*)
    body match {
      case Some(json) => route(request.withJsonBody(json)).get
      case None => route(request).get
    }
  }

  /** logs in through Users.login and answers its result, whose session the other calls carry */
  def login(email: String): Future[Result] = route(FakeRequest(GET, "/api/v1/login/" + email + "?name=Tester")).get

  def json(result: Future[Result]): JsValue = {
    assertEquals(contentAsString(result), OK, status(result))
    contentAsJson(result)
  }

  def strings(value: JsValue, field: String): Seq[String] = (value \\ field).map(_.as[String])
}
