/*
 * Exposes one shared instance of each of twelve classes through public static final fields,
 * grouped by package: the top-level fields hold classes from gardenex.controllers, and the nested
 * javascript and ref classes hold same-named classes from gardenex.controllers.javascript and
 * gardenex.controllers.ref. Callers choose the group by qualifier, as in routes.Users,
 * routes.javascript.Users or routes.ref.Users. No state changes after startup, and no call order
 * is required beyond first access, which triggers initialization.
 */
package gardenex.controllers;

/**
 * Holds only static fields and nested classes, so nothing here depends on creating a routes
 * object.
 */
public class routes {
	
	/**
	 * Each field is built once, in textual order, when routes is first initialized; if any
	 * constructor throws, initialization fails with ExceptionInInitializerError and later use of
	 * the class fails with NoClassDefFoundError.
	 */
	public static final gardenex.controllers.ReverseProjectHistories ProjectHistories = new gardenex.controllers.ReverseProjectHistories();
	public static final gardenex.controllers.ReverseUsers Users = new gardenex.controllers.ReverseUsers();
	public static final gardenex.controllers.ReverseProjectsStatistics ProjectsStatistics = new gardenex.controllers.ReverseProjectsStatistics();
	public static final gardenex.controllers.ReverseTeams Teams = new gardenex.controllers.ReverseTeams();
	public static final gardenex.controllers.ReverseDivisions Divisions = new gardenex.controllers.ReverseDivisions();
	public static final gardenex.controllers.ReverseTeamsStatistics TeamsStatistics = new gardenex.controllers.ReverseTeamsStatistics();
	public static final gardenex.controllers.ReverseDivisionsStatistics DivisionsStatistics = new gardenex.controllers.ReverseDivisionsStatistics();
	/**
	 * Each field name is its class name without the Reverse prefix, and the same twelve names
	 * recur in both nested classes, so renaming a field here means renaming its counterparts too.
	 */
	public static final gardenex.controllers.ReverseApplication Application = new gardenex.controllers.ReverseApplication();
	public static final gardenex.controllers.ReverseProjectStatuses ProjectStatuses = new gardenex.controllers.ReverseProjectStatuses();
	public static final gardenex.controllers.ReverseProjects Projects = new gardenex.controllers.ReverseProjects();
	public static final gardenex.controllers.ReverseProjectContStatuses ProjectContStatuses = new gardenex.controllers.ReverseProjectContStatuses();
	public static final gardenex.controllers.ReverseProjectClasses ProjectClasses = new gardenex.controllers.ReverseProjectClasses();

	/**
	 * Static nested classes initialize separately, so touching a routes.javascript field does not
	 * build the ref instances, and touching a top-level routes field builds neither group.
	 */
	public static class javascript {
		
		/**
		 * These types come from the javascript subpackage, so this Users is a different class from
		 * the top-level Users even though the field names match.
		 */
		public static final gardenex.controllers.javascript.ReverseProjectHistories ProjectHistories = new gardenex.controllers.javascript.ReverseProjectHistories();
		public static final gardenex.controllers.javascript.ReverseUsers Users = new gardenex.controllers.javascript.ReverseUsers();
		public static final gardenex.controllers.javascript.ReverseProjectsStatistics ProjectsStatistics = new gardenex.controllers.javascript.ReverseProjectsStatistics();
		public static final gardenex.controllers.javascript.ReverseTeams Teams = new gardenex.controllers.javascript.ReverseTeams();
		public static final gardenex.controllers.javascript.ReverseDivisions Divisions = new gardenex.controllers.javascript.ReverseDivisions();
		public static final gardenex.controllers.javascript.ReverseTeamsStatistics TeamsStatistics = new gardenex.controllers.javascript.ReverseTeamsStatistics();
		public static final gardenex.controllers.javascript.ReverseDivisionsStatistics DivisionsStatistics = new gardenex.controllers.javascript.ReverseDivisionsStatistics();
		public static final gardenex.controllers.javascript.ReverseApplication Application = new gardenex.controllers.javascript.ReverseApplication();
		public static final gardenex.controllers.javascript.ReverseProjectStatuses ProjectStatuses = new gardenex.controllers.javascript.ReverseProjectStatuses();
		public static final gardenex.controllers.javascript.ReverseProjects Projects = new gardenex.controllers.javascript.ReverseProjects();
		public static final gardenex.controllers.javascript.ReverseProjectContStatuses ProjectContStatuses = new gardenex.controllers.javascript.ReverseProjectContStatuses();
		public static final gardenex.controllers.javascript.ReverseProjectClasses ProjectClasses = new gardenex.controllers.javascript.ReverseProjectClasses();
		
	}
	
	/**
	 * Mirrors the other two groups field for field, so adding a field in one group without the
	 * others breaks the parallel naming callers rely on.
	 */
	public static class ref {
		
		public static final gardenex.controllers.ref.ReverseProjectHistories ProjectHistories = new gardenex.controllers.ref.ReverseProjectHistories();
		public static final gardenex.controllers.ref.ReverseUsers Users = new gardenex.controllers.ref.ReverseUsers();
		public static final gardenex.controllers.ref.ReverseProjectsStatistics ProjectsStatistics = new gardenex.controllers.ref.ReverseProjectsStatistics();
		public static final gardenex.controllers.ref.ReverseTeams Teams = new gardenex.controllers.ref.ReverseTeams();
		public static final gardenex.controllers.ref.ReverseDivisions Divisions = new gardenex.controllers.ref.ReverseDivisions();
		public static final gardenex.controllers.ref.ReverseTeamsStatistics TeamsStatistics = new gardenex.controllers.ref.ReverseTeamsStatistics();
		public static final gardenex.controllers.ref.ReverseDivisionsStatistics DivisionsStatistics = new gardenex.controllers.ref.ReverseDivisionsStatistics();
		public static final gardenex.controllers.ref.ReverseApplication Application = new gardenex.controllers.ref.ReverseApplication();
		public static final gardenex.controllers.ref.ReverseProjectStatuses ProjectStatuses = new gardenex.controllers.ref.ReverseProjectStatuses();
		public static final gardenex.controllers.ref.ReverseProjects Projects = new gardenex.controllers.ref.ReverseProjects();
		public static final gardenex.controllers.ref.ReverseProjectContStatuses ProjectContStatuses = new gardenex.controllers.ref.ReverseProjectContStatuses();
		/**
		 * Because final fixes only the reference, any mutable state inside these instances is
		 * shared by every caller that reaches them through this field.
		 */
		public static final gardenex.controllers.ref.ReverseProjectClasses ProjectClasses = new gardenex.controllers.ref.ReverseProjectClasses();
		
	}
	
}
