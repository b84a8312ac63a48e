/*
 * Runs the routes again with gardenex.testMode off, so the models read and write HBase through
 * HBaseUtil over REST, here against an HBaseRestStub bound to a free port. The companion object
 * starts the stub before the application, points dataworks.url at it and sets the scan batch size
 * to two cells. It then gives TestRequests.admin the role admin in the emp table, and shutdown
 * runs in the reverse order. Tests seed rows directly with store and then check what the HTTP
 * routes answer. All tests share the stub's in-memory tables for the whole class.
 */
package gardenex

import gardenex.hbase.HBaseUtil
import gardenex.models.hbase.{CellModel, RowModel, RowSetModel}
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.Play
import play.api.libs.json.{JsNull, JsValue, Json}
import play.api.test.FakeApplication
import play.api.test.Helpers._
import stubs.HBaseRestStub

/**
 * Every job through the router in HBase mode, against the DataWorks HBase REST stand-in. A batch
 * of two cells makes every scan come in several batches. Runs in a JVM of its own: the mode is
 * fixed once per JVM.
 */
object HBaseModeTest {
  /**
   * Port 0 lets the system pick a free port; the server binds when constructed, so stub.port can
   * be read before start.
   */
  val stub = new HBaseRestStub(0)

  @BeforeClass def start(): Unit = {
    stub.start()
    // The configuration needs stub.port, and the store call below needs both the stub and the
    // application running.
    Play.start(FakeApplication(additionalConfiguration = Map(
      "gardenex.testMode" -> false,
      "dataworks.url" -> ("http://localhost:" + stub.port),
      "dataworks.api.hbase.batch-size" -> 2)))
    // Role admin is written into the emp row of TestRequests.admin, so requests as admin pass the
    // role checks.
    store("emp", TestRequests.admin, "role:role_code" -> "admin")
  }

  @AfterClass def stop(): Unit = {
    // Stops in the reverse order of start.
    Play.stop()
    stub.stop()
  }

  /** stores one row through the service's own HBase client */
  def store(table: String, key: String, cells: (String, String)*): Unit = {
    // Keys and column names are turned into bytes with the platform default charset, but values
    // with UTF-8.
    val row = RowModel(key.getBytes, cells.map { case (column, value) => CellModel(column.getBytes, value.getBytes("UTF-8")) }.toList)
    // HBaseUtil.store answers the HTTP status; anything but 200 fails the calling test.
    assertEquals(200, HBaseUtil.store(table, RowSetModel(List(row))))
  }
}

class HBaseModeTest {
  import HBaseModeTest._
  import TestRequests._

  /**
   * The first login writes an emp row keyed by the e-mail. The second login reads name and role
   * back, plus a numeric grantDate.
   */
  @Test def loginRegistersAnEmployeeAndReadsItBack(): Unit = {
    val newcomer = "new.hire@company.example"
    assertEquals("user", (json(login(newcomer)) \ "user" \ "roleCode").as[String])
    assertTrue(HBaseUtil.getRowSet("emp", newcomer).isDefined)
    val again = json(login(newcomer)) \ "user"
    assertEquals(("Tester", "user"), ((again \ "empName").as[String], (again \ "roleCode").as[String]))
    assertTrue((again \ "grantDate").asOpt[Double].isDefined)
  }

  @Test def projectStoredReadListedRemoved(): Unit = {
    val project = Json.obj("pjtCode" -> "P100", "pjtName" -> "Renewal", "mainContName" -> "Client", "divCode" -> "d_0008", "pstatusCode" -> "S1")
    assertEquals(OK, status(send(POST, "/api/v1/projects", Some(admin), Some(Json.obj("project" -> project)))))
    // The stored project is read back field for field.
    assertEquals(project, json(send(GET, "/api/v1/projects/P100", Some(admin))) \ "project")
    // five cells in batches of two: the row comes once, whole
    assertEquals(Seq(project), (json(send(GET, "/api/v1/projects", Some(admin))) \ "projects").as[Seq[JsValue]])
    assertEquals(OK, status(send(DELETE, "/api/v1/projects/P100", Some(admin))))
    // After DELETE the read answers the body null, as for a project never stored.
    assertEquals("null", contentAsString(send(GET, "/api/v1/projects/P100", Some(admin))))
  }

  @Test def historyStoredListedByMonthRemoved(): Unit = {
    val id = admin + ":2016:03:P003"
    val history = Json.obj("id" -> id, "empEmail" -> admin, "pjtCode" -> "P003", "pjtYear" -> "2016", "pjtMonth" -> "03", "manMonth" -> 2)
    assertEquals(OK, status(send(POST, "/api/v1/histories/project", Some(admin), Some(Json.obj("projecthistory" -> history)))))
    // This April row lies outside the 201603 listing.
    store("pjt_perform_hst", admin + ":2016:04:P003", "emp:emp_email" -> admin, "cols:pjt_year" -> "2016", "cols:pjt_month" -> "04")
    // an employee whose e-mail holds the administrator's
    store("pjt_perform_hst", "head." + admin + ":2016:03:P005", "emp:emp_email" -> ("head." + admin), "cols:pjt_year" -> "2016", "cols:pjt_month" -> "03")
    val list = "/api/v1/histories/project?email=" + admin + "&month="
    // Only the posted history comes back; the April row and the head. row, whose e-mail contains
    // the admin's, are both left out.
    assertEquals(Seq(history), (json(send(GET, list + "201603", Some(admin))) \ "projecthistories").as[Seq[JsValue]])
    assertEquals(OK, status(send(DELETE, "/api/v1/histories/project/" + id, Some(admin))))
    assertEquals(Seq(), strings(json(send(GET, list + "201603", Some(admin))), "id"))
  }

  @Test def codeListsFromTheirTables(): Unit = {
    // a table that does not exist yet gives an empty list
    assertEquals(Json.obj("Projectconts" -> Json.arr()), json(send(GET, "/api/v1/projectconts")))
    // Each code table is seeded with one row, and its description column comes back as a
    // camel-cased field.
    store("pjt_class", "C1", "cols:pclass_desc" -> "SI")
    store("pjt_status", "S1", "cols:pstatus_desc" -> "Running")
    store("cont_status", "K1", "cols:cstatus_desc" -> "Signed")
    assertEquals(Seq("SI"), strings(json(send(GET, "/api/v1/projectclasses")), "pclassDesc"))
    assertEquals(Seq("Running"), strings(json(send(GET, "/api/v1/projectstatuses")), "pstatusDesc"))
    assertEquals(Seq("Signed"), strings(json(send(GET, "/api/v1/projectconts")), "cstatusDesc"))
  }

  @Test def divisionsWithTheirTeamsAndTeamsOfOneDivision(): Unit = {
    // Team row keys join division and team code with a colon, and the divisions reply lists those
    // whole keys as its teams.
    store("division", "d_0008", "cols:div_name" -> "Lab")
    store("division", "d_0012", "cols:div_name" -> "Network")
    store("team", "d_0008:t_0006", "cols:team_name" -> "New business", "cols:div_code" -> "d_0008")
    store("team", "d_0012:t_0018", "cols:team_name" -> "Service 1", "cols:div_code" -> "d_0012")
    val divisions = (json(send(GET, "/api/v1/divisions", Some(admin))) \ "divisions").as[Seq[JsValue]]
    assertEquals(Map("d_0008" -> Seq("d_0008:t_0006"), "d_0012" -> Seq("d_0012:t_0018")),
      divisions.map(d => (d \ "divCode").as[String] -> (d \ "teams").as[Seq[String]]).toMap)
    // divCode=d_0012 selects only the team stored with that div_code.
    assertEquals(Seq("Service 1"), strings(json(send(GET, "/api/v1/teams?divCode=d_0012", Some(admin))), "teamName"))
  }

  @Test def statisticsOfTheStoredRows(): Unit = {
    // Statistics rows keep every value as text in the family all, with keys that begin with
    // year:month.
    store("stats_project", "2015:12:P001", "all:pjt_code" -> "P001", "all:pjt_year" -> "2015", "all:pjt_month" -> "12", "all:man_month" -> "4")
    store("stats_project", "2016:01:P001", "all:pjt_code" -> "P001", "all:pjt_year" -> "2016", "all:pjt_month" -> "01", "all:man_month" -> "3")
    store("stats_project", "2016:01:P002", "all:pjt_code" -> "P002", "all:pjt_year" -> "2016", "all:pjt_month" -> "01", "all:man_month" -> "5")
    store("stats_project", "2016:02:P001", "all:pjt_code" -> "P001", "all:pjt_year" -> "2016", "all:pjt_month" -> "02", "all:man_month" -> "2")
    // Three months of one division and project, mirrored into stats_team with t_0018 in place of
    // d_0012 in the key.
    for ((key, month, manMonth) <- Seq(("2015:12:d_0012:P002", "12", "2"), ("2016:01:d_0012:P002", "01", "5"), ("2016:02:d_0012:P002", "02", "7"))) {
      store("stats_division", key, "all:div_code" -> "d_0012", "all:pjt_code" -> "P002", "all:pjt_year" -> key.take(4), "all:pjt_month" -> month, "all:man_month" -> manMonth)
      store("stats_team", key.replace("d_0012", "t_0018"), "all:team_code" -> "t_0018", "all:pjt_code" -> "P002", "all:pjt_year" -> key.take(4), "all:pjt_month" -> month, "all:man_month" -> manMonth)
    }
    // scans answer rows in no fixed order
    val range = "from=201512&to=201601"
    // pjtCode=P001 narrows the project rows, and February 2016 lies outside the range, so two
    // months remain.
    assertEquals(Seq("201512", "201601"), strings(json(send(GET, "/api/v1/statistics/projects?pjtCode=P001&" + range, Some(admin))), "yearMonth").sorted)
    // P001 sums 4+3=7 over December and January, with its February 2 excluded; P002 has only
    // January's 5.
    assertEquals(Set(Json.obj("pjtCode" -> "P001", "manMonth" -> 7), Json.obj("pjtCode" -> "P002", "manMonth" -> 5)),
      (json(send(GET, "/api/v1/statistics/projectsums?" + range, Some(admin))) \ "projectsums").as[Seq[JsValue]].toSet)
    assertEquals(Seq("201512", "201601"), strings(json(send(GET, "/api/v1/statistics/divisions?divCode=d_0012&" + range, Some(admin))), "yearMonth").sorted)
    // d_0012 sums 2+5=7, with February's 7 excluded.
    assertEquals(Json.obj("divisionsums" -> Json.arr(Json.obj("divCode" -> "d_0012", "manMonth" -> 7))),
      json(send(GET, "/api/v1/statistics/divisionsums?" + range, Some(admin))))
    assertEquals(Seq("201512", "201601"), strings(json(send(GET, "/api/v1/statistics/teams?teamCode=t_0018&" + range, Some(admin))), "yearMonth").sorted)
  }

  @Test def usersListedUpdatedReadDeleted(): Unit = {
    val email = "kim@company.example"
    // The seeded row has only emp_name, and the listing still returns it.
    store("emp", email, "cols:emp_name" -> "Kim")
    assertTrue(strings(json(send(GET, "/api/v1/users")), "empEmail").contains(email))
    val user = Json.obj("empEmail" -> email, "empName" -> "Kim Minsu", "teamCode" -> "t_0006", "roleCode" -> "manager", "roleName" -> "Manager")
    assertEquals(OK, status(send(PUT, "/api/v1/users/" + email, Some(admin), Some(Json.obj("user" -> user)))))
    // After the PUT, all five fields read back as sent.
    assertEquals(user, json(send(GET, "/api/v1/users/" + email)) \ "user")
    assertEquals(OK, status(send(DELETE, "/api/v1/users/" + email, Some(admin))))
    // A deleted user reads as "user": null with status OK, which json asserts.
    assertEquals(Json.obj("user" -> JsNull), json(send(GET, "/api/v1/users/" + email)))
    // The emp_name cell, seeded directly, is gone too after the DELETE.
    assertEquals(None, HBaseUtil.getSingleCell("emp", email, "cols:emp_name"))
  }
}
