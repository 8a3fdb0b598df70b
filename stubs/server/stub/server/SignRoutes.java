package stub.server;

import java.util.Map;

/** The paths of the sign events: create, detail, authorizations, records, services. */
final class SignRoutes {
	private SignRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
