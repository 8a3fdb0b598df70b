package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * Envelope and small JSON helpers of the server stand-in.
 * Success: {"success":true,"message":"","result":<value>}; failure: {"success":false,"code":N,"message":"..."}.
 */
public final class Json {
	private Json() {
	}

	/** A handler throws this to answer with the failure envelope. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static String ok(Object result) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("message", "");
		o.add("result", toJson(result));
		return o.toString();
	}

	public static String fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("code", code);
		o.addProperty("message", message == null ? "" : message);
		return o.toString();
	}

	/** JsonElement as is, null as JSON null, numbers and booleans as primitives, anything else as its string. */
	public static JsonElement toJson(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	/** Builds an object from key/value pairs: obj("a", 1, "b", "x"). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.add(String.valueOf(kv[i]), toJson(kv[i + 1]));
		}
		return o;
	}

	public static JsonArray arr(List<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	/**
	 * One page of a list as the app's list handlers read it: "data" (the slice of page pageNo,
	 * counted from 1) plus pageNo, pageCount (= the requested pageSize; handlers keep it as their
	 * page size), pageSize and total.
	 */
	public static JsonObject page(List<? extends JsonElement> all, int pageNo, int pageSize) {
		if (pageNo < 1) pageNo = 1;
		if (pageSize < 1) pageSize = 10;
		int from = Math.min(all.size(), (pageNo - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		JsonObject o = new JsonObject();
		o.addProperty("pageNo", pageNo);
		o.addProperty("pageSize", pageSize);
		o.addProperty("pageCount", pageSize);
		o.addProperty("total", all.size());
		o.add("data", arr(all.subList(from, to)));
		return o;
	}

	/** Deep copy without the named keys (e.g. a user without its password). */
	public static JsonObject without(JsonObject o, String... keys) {
		JsonObject c = o.deepCopy();
		for (String k : keys) {
			c.remove(k);
		}
		return c;
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static long num(JsonObject o, String key) {
		try {
			return Long.parseLong(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
