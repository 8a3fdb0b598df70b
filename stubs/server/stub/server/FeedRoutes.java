package stub.server;

import java.util.Map;

/** The paths of the main screen, JY feed, search, scan and personal center. */
final class FeedRoutes {
	private FeedRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
