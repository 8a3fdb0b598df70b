package stub.server;

import java.util.Map;

/** The paths of the personal: points, level, box, collections, calendar, live. */
final class PersonalRoutes {
	private PersonalRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
