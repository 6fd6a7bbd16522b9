/* Part of the stand-in backend (see StubServer): the launcher's tab lists (nearby coupons, nearby products, news). */
package stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Lists {
	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("yhq_near.php", (r, s) -> nearby(r, s, "coupons", "yhq_small_pic"));
		scripts.put("cp_near.php", (r, s) -> nearby(r, s, "products", "small_pic"));
		// catalog 0 all, 1 资讯, 2 公告, 3 活动; newest first; optype 1 newer than sendid, 2 older
		scripts.put("zxlist.php", (r, s) -> {
			String[] catalogs = { null, "资讯", "公告", "活动" };
			int catalog = r.intArg("catalog", 0);
			int sendid = r.intArg("sendid", 0);
			boolean newer = r.intArg("optype", 2) == 1;
			List<JSONObject> rows = s.select("news", n -> n.optString("shop_id").isEmpty()
					&& (catalog <= 0 || catalog >= catalogs.length || n.optString("catalog").equals(catalogs[catalog]))
					&& (sendid == 0 || (newer ? n.optInt("id") > sendid : n.optInt("id") < sendid)));
			rows.sort(Store.byNumber("id").reversed());
			rows = rows.subList(0, Math.min(rows.size(), r.intArg("limitnum", 20)));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject n : rows) {
				out.add(Store.pick(n, "id", "title", "input_date"));
			}
			return out.isEmpty() ? "error" : Store.posts(out);
		});
	}

	/** Coupons or products sold at a shop (shop_ids) within distance of the fix (all when distance is null), nearest first. */
	static String nearby(Request r, Store s, String table, String picField) throws Exception {
		String keyword = r.arg("keyword");
		int within = r.intArg("distance", Integer.MAX_VALUE);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject item : s.select(table, i -> Store.matches(i.optString("name"), keyword))) {
			int nearest = 100000000;
			for (JSONObject shop : s.shopsOf(item)) {
				nearest = Math.min(nearest, Store.distance(r, shop.optString("addr_bz")));
			}
			if (within != Integer.MAX_VALUE && nearest > within) {
				continue;
			}
			JSONObject row = Store.pick(item, "id", "name", "expire_date", "price", "p_pl", picField);
			row.put("distance", String.valueOf(nearest));
			row.put("corp_name", s.corpOf(item).optString("corp_name"));
			rows.add(row);
		}
		rows.sort(Store.byNumber("distance"));
		rows = Store.page(rows, r);
		return rows.isEmpty() ? "error" : Store.posts(rows);
	}
}
