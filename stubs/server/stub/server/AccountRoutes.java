package stub.server;

import java.util.Map;

/** The paths of the account: welcome, register, reset and change password and phone, third-party login, settings, about, feedback. */
final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(Map<String, Routes.Route> t) {
	}
}
