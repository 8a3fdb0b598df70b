package stub.server;

import java.util.Map;

/** The paths of the activities: list, detail, enrol, collect, sign in, moments, mine, roster, trends. */
final class ActivityRoutes {
	private ActivityRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
