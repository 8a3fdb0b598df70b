package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server stand-in: a small in-memory server on the JDK's HTTP server, answering the paths the
 * app calls under /service (routes in {@link Routes}, state in {@link Store}) and serving files
 * under /files/ (uploads first, then the folder of system property "stub.files", default
 * stubs/server/files). Point the app at it with system property op.server = {@link #baseUrl()}.
 */
public class StubServer {
	public static final String FILES_DIR = "stubs/server/files";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Map<String, Routes.Route> routes;
	private final Path filesDir;

	private StubServer(HttpServer http) throws IOException {
		this.http = http;
		this.store = new Store("http://127.0.0.1:" + port());
		this.store.uploadDir = Files.createTempDirectory("stub-uploads");
		this.store.loadSeed();
		this.routes = Routes.register();
		this.filesDir = Paths.get(System.getProperty("stub.files", FILES_DIR)).toAbsolutePath().normalize();
		this.pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/service/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				service(ex);
			}
		});
		http.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				file(ex);
			}
		});
	}

	/** Starts on 127.0.0.1:port; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for system property op.server. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/service";
	}

	/** The state, for tests that look at what the app sent or prepare data. */
	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void service(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/service".length());
		String answer;
		try {
			Req req = Req.parse(path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			Routes.Route route = routes.get(path);
			if (route == null) {
				System.err.println("stub server: no route for " + path + " " + req.fields.keySet());
				answer = Json.fail(404, "接口不存在: " + path);
			} else {
				Object result;
				synchronized (store) {
					result = route.handle(req, store);
				}
				if (result instanceof URI) {
					ex.getResponseHeaders().set("Location", result.toString());
					send(ex, 303, "text/plain; charset=utf-8", new byte[0]);
					return;
				}
				answer = Json.ok(result);
			}
		} catch (Json.Fail f) {
			answer = Json.fail(f.code, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = Json.fail(500, "服务器错误");
		}
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String rel = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data = null;
		Path[] roots = { store.uploadDir.toAbsolutePath().normalize(), filesDir };
		for (Path root : roots) {
			Path p = root.resolve(rel).normalize();
			if (p.startsWith(root) && Files.isRegularFile(p)) {
				data = Files.readAllBytes(p);
				String type = Files.probeContentType(p);
				send(ex, 200, type == null ? "application/octet-stream" : type, data);
				return;
			}
		}
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/** java stub.server.StubServer [port]: starts on the port (default 8088) and prints the base url. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		StubServer s = start(port);
		System.out.println(s.baseUrl());
	}
}
