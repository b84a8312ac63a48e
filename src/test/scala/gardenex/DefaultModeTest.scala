/*
 * Sends every route of the application through Play's router in its default mode and checks status
 * codes, JSON bodies and session contents. The companion object starts one FakeApplication before
 * all tests and stops it after them, so every test shares that application and whatever it keeps
 * in memory. Requests go through TestRequests, which logs the given user in first and copies that
 * login's session onto the request. Access rules are therefore exercised with the role each user's
 * login gives.
 */
package gardenex

import gardenex.controllers.routes
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.Play
import play.api.libs.json.{JsValue, Json}
import play.api.mvc.EssentialAction
import play.api.test.Helpers._
import play.api.test.{FakeApplication, FakeRequest}

import scala.collection.parallel.ForkJoinTaskSupport
import scala.concurrent.forkjoin.ForkJoinPool

/**
 * Every job through the router, in the default mode (in-memory models and data/ files).
 */
object DefaultModeTest {
  @BeforeClass def start(): Unit = Play.start(FakeApplication())

  @AfterClass def stop(): Unit = Play.stop()
}

class DefaultModeTest {
  import TestRequests._

  /**
   * The root path answers OK even with no session.
   */
  @Test def homePage(): Unit = {
    assertEquals(OK, status(send(GET, "/")))
  }

  /**
   * The admin address logs in with role "admin", and the login puts the e-mail into the session
   * under "username", which later requests carry.
   */
  @Test def loginRegistersEmployeesOfTheCompanyOnly(): Unit = {
    val known = login(admin)
    assertEquals("admin", (json(known) \ "user" \ "roleCode").as[String])
    assertEquals(Some(admin), session(known).get("username"))

    // An address the login does not accept, here one of another domain, gets BAD_REQUEST instead
    // of being registered.
    assertEquals(BAD_REQUEST, status(login("someone@other.example")))

    // A first login registers the newcomer with role "user" and takes empName from the name=Tester
    // parameter that TestRequests.login sends.
    val newcomer = "new.employee@company.example"
    assertEquals("user", (json(login(newcomer)) \ "user" \ "roleCode").as[String])
    assertEquals("Tester", (json(login(newcomer)) \ "user" \ "empName").as[String])
    // role "user" is not enough for statistics nor for storing a project
    assertEquals(FORBIDDEN, status(send(GET, "/api/v1/statistics/projects", Some(newcomer))))
    // The same body is stored with OK for admin in projectsFromTheMemoryModel, so the FORBIDDEN
    // here comes from the role.
    assertEquals(FORBIDDEN, status(send(POST, "/api/v1/projects", Some(newcomer), Some(Json.obj("project" -> Json.obj("pjtCode" -> "P9"))))))
  }

  @Test def withoutSessionAccessIsForbidden(): Unit = {
    // With user left as None the request carries an empty session, and the divisions route answers
    // FORBIDDEN.
    assertEquals(FORBIDDEN, status(send(GET, "/api/v1/divisions")))
  }

  @Test def divisionsCarryTheirTeamCodes(): Unit = {
    // The reply holds a "divisions" array, whose entries list their team codes under "teams", and
    // a separate "teams" array with 18 entries.
    val body = json(send(GET, "/api/v1/divisions", Some(admin)))
    // The .get fails the test with NoSuchElementException if no division d_0008 comes back.
    val d0008 = (body \ "divisions").as[Seq[JsValue]].find(d => (d \ "divCode").as[String] == "d_0008").get
    assertEquals(Seq("t_0006", "t_0007", "t_0008"), (d0008 \ "teams").as[Seq[String]])
    assertEquals(18, (body \ "teams").as[Seq[JsValue]].size)
  }

  @Test def teamsAllOrOfOneDivision(): Unit = {
    // Without divCode all 18 teams come back; with divCode=d_0009 only t_0004 and t_0005 come
    // back, in that order.
    assertEquals(18, strings(json(send(GET, "/api/v1/teams", Some(admin))), "teamCode").size)
    assertEquals(Seq("t_0004", "t_0005"), strings(json(send(GET, "/api/v1/teams?divCode=d_0009", Some(admin))), "teamCode"))
  }

  @Test def projectsFromTheMemoryModel(): Unit = {
    // The list holds P001 to P003, yet a single read of P001 answers the literal body null.
    assertEquals(Seq("P001", "P002", "P003"), strings(json(send(GET, "/api/v1/projects", Some(admin))), "pjtCode"))
    assertEquals("null", contentAsString(send(GET, "/api/v1/projects/P001", Some(admin))))
    // A stored project must be wrapped in a "project" field; the bare object on the next line gets
    // BAD_REQUEST.
    assertEquals(OK, status(send(POST, "/api/v1/projects", Some(admin), Some(Json.obj("project" -> Json.obj("pjtCode" -> "P9"))))))
    assertEquals(BAD_REQUEST, status(send(POST, "/api/v1/projects", Some(admin), Some(Json.obj("pjtCode" -> "P9")))))
    // Deleting a project answers SERVICE_UNAVAILABLE in the default mode.
    assertEquals(SERVICE_UNAVAILABLE, status(send(DELETE, "/api/v1/projects/P9", Some(admin))))
  }

  @Test def codeListsAreEmpty(): Unit = {
    // The three code lists answer without a session, each as an empty array under a capitalised
    // key.
    assertEquals(Json.obj("Projectclasses" -> Json.arr()), json(send(GET, "/api/v1/projectclasses")))
    assertEquals(Json.obj("Projectstatuses" -> Json.arr()), json(send(GET, "/api/v1/projectstatuses")))
    assertEquals(Json.obj("Projectconts" -> Json.arr()), json(send(GET, "/api/v1/projectconts")))
  }

  @Test def historiesListedByMonthStoredAndRemoved(): Unit = {
    // The month parameter is appended per call as yyyyMM. For example, 201512 selects December
    // 2015, which holds only P002.
    val list = "/api/v1/histories/project?email=" + admin + "&month="
    assertEquals(Seq("P002"), strings(json(send(GET, list + "201512", Some(admin))), "pjtCode"))
    // A month that does not parse as yyyyMM, such as 2016xx, is rejected with BAD_REQUEST.
    assertEquals(BAD_REQUEST, status(send(GET, list + "2016xx", Some(admin))))

    // A history id joins e-mail, year, month and project code with colons.
    val id = admin + ":2016:03:P003"
    val history = Json.obj("id" -> id, "empEmail" -> admin, "pjtCode" -> "P003", "pjtYear" -> "2016", "pjtMonth" -> "03", "manMonth" -> 2)
    assertEquals(OK, status(send(POST, "/api/v1/histories/project", Some(admin), Some(Json.obj("projecthistory" -> history)))))
    assertEquals(Seq(id), strings(json(send(GET, list + "201603", Some(admin))), "id"))
    // The first DELETE removes the history with OK; repeating it answers NO_CONTENT, so a missing
    // history is not treated as an error.
    assertEquals(OK, status(send(DELETE, "/api/v1/histories/project/" + id, Some(admin))))
    assertEquals(NO_CONTENT, status(send(DELETE, "/api/v1/histories/project/" + id, Some(admin))))
    assertEquals(Seq(), strings(json(send(GET, list + "201603", Some(admin))), "id"))
  }

  @Test def statisticsKeepTheMonthRange(): Unit = {
    // The from and to months are both inclusive: 201512 to 201601 takes the December and the
    // January rows.
    val range = "from=201512&to=201601"
    val projects = json(send(GET, "/api/v1/statistics/projects?" + range, Some(admin)))
    assertEquals(Seq("201512", "201512", "201601"), strings(projects, "yearMonth"))
    val sums = json(send(GET, "/api/v1/statistics/projectsums?" + range, Some(admin)))
    // Sums are per project over the range: 4 man-months for P001 and 7 for P002. They are compared
    // as sets, so their order does not matter.
    assertEquals(Set(Json.obj("pjtCode" -> "P001", "manMonth" -> 4), Json.obj("pjtCode" -> "P002", "manMonth" -> 7)),
      (sums \ "projectsums").as[Seq[JsValue]].toSet)

    val divisions = json(send(GET, "/api/v1/statistics/divisions?divCode=d_0012&" + range, Some(admin)))
    // Division rows have ids of the form year:month:division:project, filtered here to d_0012.
    assertEquals(Seq("2015:12:d_0012:P002", "2016:01:d_0012:P002"), strings(divisions, "id"))
    val divisionSums = json(send(GET, "/api/v1/statistics/divisionsums?" + range, Some(admin)))
    // d_0011 is listed with 0, so a division appears in the sums even when its total for the range
    // is zero.
    assertEquals(Set(("d_0008", 4), ("d_0011", 0), ("d_0012", 7)),
      (divisionSums \ "divisionsums").as[Seq[JsValue]].map(s => ((s \ "divCode").as[String], (s \ "manMonth").as[Int])).toSet)
    val teams = json(send(GET, "/api/v1/statistics/teams?teamCode=t_0018&" + range, Some(admin)))
    assertEquals(Seq("201512", "201601"), strings(teams, "yearMonth"))
  }

  /**
   * Sends the six routes that parse months 1000 times on eight threads. Each answer must equal the
   * one the same route gave alone, so any month parsing shared between requests must give the same
   * results under concurrent use.
   */
  @Test def monthsParseAlikeInConcurrentRequests(): Unit = {
    val paths = Seq("statistics/projects?from=201512&to=201601", "statistics/projectsums?from=201512&to=201601",
      "statistics/divisions?divCode=d_0012&from=201512&to=201601", "statistics/divisionsums?from=201512&to=201601",
      "statistics/teams?teamCode=t_0018&from=201512&to=201601", "histories/project?email=" + admin + "&month=201512")
    // Logs in once and reuses that session data, so the rounds themselves do no logins.
    val sessionData = session(login(admin)).data.toSeq
    def answer(path: String) = contentAsString(route(FakeRequest(GET, "/api/v1/" + path).withSession(sessionData: _*)).get)
    val alone = paths.map(answer)
    // A ForkJoinPool of its own fixes the parallelism at 8 threads, whatever the machine's default
    // pool size is.
    val rounds = (1 to 1000).par
    rounds.tasksupport = new ForkJoinTaskSupport(new ForkJoinPool(8))
    // Each round's six answers must equal the answers from the single pass, in the same order;
    // foreach runs in parallel too, and a failing assertion is rethrown to the test.
    rounds.map(_ => paths.map(answer)).foreach(answers => assertEquals(alone, answers))
  }

  @Test def statisticsRejectMissingCodesAndBadMonths(): Unit = {
    // Division statistics need divCode and team statistics need teamCode; without them the answer
    // is BAD_REQUEST.
    assertEquals(BAD_REQUEST, status(send(GET, "/api/v1/statistics/divisions", Some(admin))))
    assertEquals(BAD_REQUEST, status(send(GET, "/api/v1/statistics/teams", Some(admin))))
    // A from value such as May is not yyyyMM and is rejected.
    assertEquals(BAD_REQUEST, status(send(GET, "/api/v1/statistics/projects?from=May", Some(admin))))
  }

  @Test def usersListReadUpdateDelete(): Unit = {
    // Listing users answers NOT_FOUND in the default mode, unlike in HBaseModeTest.
    assertEquals(NOT_FOUND, status(send(GET, "/api/v1/users")))
    val user = Json.obj("user" -> Json.obj("empEmail" -> "kim@company.example", "empName" -> "Kim", "teamCode" -> "t_0006"))
    // only an administrator stores or deletes users
    assertEquals(FORBIDDEN, status(send(PUT, "/api/v1/users/kim@company.example", body = Some(user))))
    // Role "user", which the newcomer gets at first login, is not enough to delete.
    assertEquals(FORBIDDEN, status(send(DELETE, "/api/v1/users/kim@company.example", Some("new.employee@company.example"))))
    // A body whose empEmail differs from the address in the path gets BAD_REQUEST, even for admin.
    assertEquals(BAD_REQUEST, status(send(PUT, "/api/v1/users/lee@company.example", Some(admin), Some(user))))
    assertEquals(OK, status(send(PUT, "/api/v1/users/kim@company.example", Some(admin), Some(user))))
    // Reading a user needs no session.
    val read = send(GET, "/api/v1/users/kim@company.example")
    assertEquals("t_0006", (json(read) \ "user" \ "teamCode").as[String])
    // reading a user logs nobody in
    assertEquals(None, session(read).get("username"))
    // Deleting a user answers SERVICE_UNAVAILABLE in this mode.
    assertEquals(SERVICE_UNAVAILABLE, status(send(DELETE, "/api/v1/users/kim@company.example", Some(admin))))
  }

  @Test def globalAnswersNotFoundBadRequestAndErrors(): Unit = {
    val global = Play.current.global
    // The application's GlobalSettings must be the object unnamed.Global.
    assertEquals(unnamed.Global, global)
    // When called directly, onHandlerNotFound answers 404 with the request path as its body.
    val missing = global.onHandlerNotFound(FakeRequest(GET, "/api/v1/nowhere"))
    assertEquals(NOT_FOUND, status(missing))
    assertEquals("/api/v1/nowhere", contentAsString(missing))
    // the router answers a missing parameter through Global.onBadRequest
    assertTrue(contentAsString(send(GET, "/api/v1/histories/project", Some(admin))).startsWith("Bad Request: "))
    // onError answers 500 for the throwable it is given, here an IllegalStateException with no
    // message.
    assertEquals(INTERNAL_SERVER_ERROR, status(global.onError(FakeRequest(), new IllegalStateException)))
  }

  @Test def reverseRouting(): Unit = {
    // Path parameters land in the path and Option query parameters in the query string.
    assertEquals("/api/v1/projects/P1", routes.Projects.get("P1").url)
    assertEquals("/api/v1/teams?divCode=d_0008", routes.Teams.list(Some("d_0008")).url)
    // Entries in routes.javascript carry the fully qualified action name.
    assertEquals("gardenex.controllers.Teams.list", routes.javascript.Teams.list.name)
    // routes.ref gives the action itself; casting its handler to EssentialAction lets call run it
    // without the router.
    val handler = routes.ref.Application.index().handler.asInstanceOf[EssentialAction]
    assertEquals(OK, status(call(handler, FakeRequest(GET, "/"))))
  }
}
