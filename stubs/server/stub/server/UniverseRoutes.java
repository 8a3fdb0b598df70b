package stub.server;

import java.util.Map;

/** The paths of the big world: lists, columns, movie, mp3, rich text, comments. */
final class UniverseRoutes {
	private UniverseRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
