package stub.server;

import java.util.Map;

/** The paths of the meditation journey: list, detail, comments, create and edit. */
final class JourneyRoutes {
	private JourneyRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
