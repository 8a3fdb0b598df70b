package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.op.one.utils.DESUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the handlers see it: the form fields (query string, url-encoded body or the
 * text parts of a multipart body), the keys of the decrypted "param" field merged in as
 * strings, and the file parts of a multipart body.
 */
public class Req {
	/** A file part of a multipart body. */
	public static class Upload {
		public final String field;
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		Upload(String field, String fileName, String contentType, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String path;
	public final Map<String, String> fields = new LinkedHashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();
	/** The decrypted "param" object; empty when the request sent none. */
	public JsonObject param = new JsonObject();

	Req(String path) {
		this.path = path;
	}

	public String str(String key) {
		String v = fields.get(key);
		return v == null ? "" : v.trim();
	}

	public String str(String key, String def) {
		String v = str(key);
		return v.isEmpty() ? def : v;
	}

	public int num(String key, int def) {
		try {
			return Integer.parseInt(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long id(String key) {
		try {
			return Long.parseLong(str(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The field, or a failure answer when it is missing. */
	public String need(String key) {
		String v = str(key);
		if (v.isEmpty()) {
			throw new Json.Fail(400, "缺少参数" + key);
		}
		return v;
	}

	// ---- parsing ----

	static Req parse(String path, String query, String contentType, InputStream body) throws IOException {
		Req r = new Req(path);
		if (query != null) {
			r.form(query);
		}
		byte[] data = readAll(body);
		String ct = contentType == null ? "" : contentType;
		if (ct.toLowerCase().startsWith("multipart/form-data")) {
			r.multipart(data, boundary(ct));
		} else if (data.length > 0) {
			r.form(new String(data, StandardCharsets.UTF_8));
		}
		String p = r.fields.get("param");
		if (p != null && !p.isEmpty()) {
			r.decrypt(p);
		}
		return r;
	}

	private void decrypt(String p) {
		String text;
		try {
			// a '+' of the Base64 text that reached us unescaped reads as a space
			text = DESUtils.decryptStr(p.replace(' ', '+'));
		} catch (RuntimeException e) {
			text = null;
		}
		if (text == null) {
			throw new Json.Fail(400, "参数解密失败");
		}
		JsonElement e;
		try {
			e = JsonParser.parseString(text);
		} catch (RuntimeException ex) {
			throw new Json.Fail(400, "参数格式错误");
		}
		if (!e.isJsonObject()) {
			throw new Json.Fail(400, "参数格式错误");
		}
		param = e.getAsJsonObject();
		for (Map.Entry<String, JsonElement> en : param.entrySet()) {
			fields.put(en.getKey(), Json.str(param, en.getKey()));
		}
	}

	private void form(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String ct) {
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		throw new Json.Fail(400, "multipart 缺少 boundary");
	}

	/** Splits a multipart body on "--boundary"; each part is headers, blank line, content. */
	private void multipart(byte[] data, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipCrlf(data, start);
			int next = indexOf(data, delim, start);
			if (next < 0) break;
			int end = next;
			if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n') end -= 2;
			else if (end >= 1 && data[end - 1] == '\n') end -= 1;
			part(data, start, end);
			pos = next;
		}
	}

	private void part(byte[] data, int start, int end) {
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int h = indexOf(data, sep, start);
		int bodyStart = h + 4;
		if (h < 0 || h > end) {
			h = indexOf(data, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			bodyStart = h + 2;
			if (h < 0 || h > end) return;
		}
		String headers = new String(data, start, h - start, StandardCharsets.UTF_8);
		String name = null, fileName = null, type = "application/octet-stream";
		for (String line : headers.split("\r?\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(line.indexOf(':') + 1).trim();
			}
		}
		if (name == null) return;
		byte[] content = new byte[Math.max(0, end - bodyStart)];
		System.arraycopy(data, bodyStart, content, 0, content.length);
		if (fileName != null) {
			files.put(name, new Upload(name, fileName, type, content));
		} else {
			fields.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	/** Value of name="..." in a Content-Disposition line (not matching filename= for name). */
	private static String attr(String line, String key) {
		for (String p : line.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipCrlf(byte[] d, int i) {
		if (i < d.length && d[i] == '\r') i++;
		if (i < d.length && d[i] == '\n') i++;
		return i;
	}

	private static int indexOf(byte[] d, byte[] p, int from) {
		outer:
		for (int i = Math.max(0, from); i <= d.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (d[i + j] != p[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
