/*
 * Part of the stand-in backend (see StubServer): the in-memory data, one table per file
 * stubs/data/<table>.json (a JSON array of objects, every value a string), plus the pictures
 * under stubs/pics and those uploaded since the start.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
	public static final File HOME = new File("stubs");
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	/** Pictures written since the start, by path ("pics/yhtp/x.jpg"). */
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** SMS codes sent, by mobile (the SMS gateway is a device: the code is printed instead). */
	public final Map<String, String> smsCodes = new HashMap<>();

	static Store load() throws Exception {
		Store store = new Store();
		File[] files = new File(HOME, "data").listFiles();
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				JSONArray rows = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				List<JSONObject> table = store.table(file.getName().replace(".json", ""));
				for (int i = 0; i < rows.length(); i++) {
					table.add(rows.getJSONObject(i));
				}
			}
		}
		return store;
	}

	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public List<JSONObject> select(String table, Predicate<JSONObject> filter) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (filter.test(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row whose field equals value, or null. */
	public JSONObject find(String table, String field, String value) {
		for (JSONObject row : table(table)) {
			if (row.optString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Adds the row with the next free id and returns that id. */
	public String insert(String table, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject r : table(table)) {
			max = Math.max(max, Integer.parseInt(r.optString("id", "0")));
		}
		String id = String.valueOf(max + 1);
		row.put("id", id);
		table(table).add(row);
		return id;
	}

	/** The company (corps row) of a row with a corp_id, or an empty row. */
	public JSONObject corpOf(JSONObject row) {
		JSONObject corp = find("corps", "id", row.optString("corp_id"));
		return corp == null ? new JSONObject() : corp;
	}

	/** The shops named by a row's shop_ids. */
	public List<JSONObject> shopsOf(JSONObject row) {
		List<JSONObject> shops = new ArrayList<>();
		for (String id : row.optString("shop_ids").split(",")) {
			JSONObject shop = find("shops", "id", id.trim());
			if (shop != null) {
				shops.add(shop);
			}
		}
		return shops;
	}

	/** The shops named by a row's shop_ids, as the detail screens read them (JSON text). */
	public String shopinfo(JSONObject row) throws JSONException {
		JSONArray shops = new JSONArray();
		for (JSONObject shop : shopsOf(row)) {
			shops.put(pick(shop, "id", "shop_name", "shop_addr", "addr_bz"));
		}
		return shops.toString();
	}

	/** Rows startnum .. startnum+limitnum-1 of a list. */
	public static <T> List<T> page(List<T> rows, Request request) {
		int start = Math.max(0, request.intArg("startnum", 0));
		int limit = request.intArg("limitnum", 20);
		return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
	}

	public static Comparator<JSONObject> byNumber(String field) {
		return Comparator.comparingDouble(r -> Double.parseDouble(r.optString(field, "0").isEmpty() ? "0" : r.optString(field, "0")));
	}

	/** {"posts":[{"post":"<row as JSON text>"}, …]}, the list form most scripts answer. */
	public static String posts(List<JSONObject> rows) throws JSONException {
		JSONArray posts = new JSONArray();
		for (JSONObject row : rows) {
			posts.put(new JSONObject().put("post", row.toString()));
		}
		return new JSONObject().put("posts", posts).toString();
	}

	/** A copy of a row holding only the given fields (missing ones as ""). */
	public static JSONObject pick(JSONObject row, String... fields) throws JSONException {
		JSONObject out = new JSONObject();
		for (String f : fields) {
			out.put(f, row.optString(f, ""));
		}
		return out;
	}

	/** Metres between the request's Latitude/Longitude and a "lat,lng" addr_bz; 100000000 when either is unknown. */
	public static int distance(Request request, String addrBz) {
		try {
			String[] p = addrBz.split(",");
			double lat1 = Math.toRadians(Double.parseDouble(request.arg("Latitude")));
			double lng1 = Math.toRadians(Double.parseDouble(request.arg("Longitude")));
			double lat2 = Math.toRadians(Double.parseDouble(p[0].trim()));
			double lng2 = Math.toRadians(Double.parseDouble(p[1].trim()));
			double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
			return (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
		} catch (Exception e) {
			return 100000000;
		}
	}

	public static boolean matches(String text, String keyword) {
		return keyword == null || (text != null && text.contains(keyword));
	}
}
