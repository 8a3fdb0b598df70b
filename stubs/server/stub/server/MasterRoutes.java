package stub.server;

import java.util.Map;

/** The paths of the masters and blogs: masters, temples, master pages, blogs, comments, followers, notices, messages, pray. */
final class MasterRoutes {
	private MasterRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
