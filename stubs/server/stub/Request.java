/* Part of the stand-in backend (see StubServer): one request's query arguments and JSON body. */
package stub;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	private final Map<String, String> query = new HashMap<>();
	private final JSONObject body;

	Request(String rawQuery, byte[] rawBody) {
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(key, decode(value));	// the last value of a key wins
			}
		}
		JSONObject parsed = new JSONObject();
		try {
			String text = new String(rawBody, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				parsed = new JSONObject(text);
			}
		} catch (Exception e) {
			parsed = new JSONObject();
		}
		body = parsed;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;	// the app joins some values in unencoded
		}
	}

	/** A query argument; the app's literal "null" and a missing or empty one all read as null. */
	public String arg(String name) {
		String value = query.get(name);
		return value == null || value.isEmpty() || value.equals("null") ? null : value;
	}

	public int intArg(String name, int fallback) {
		try {
			return Integer.parseInt(arg(name));
		} catch (Exception e) {
			return fallback;
		}
	}

	/** A value of the JSON body (a key whose value was null is absent), read as text. */
	public String field(String name) {
		Object value = body.opt(name);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
