/*
 * Part of the stand-in backend (see StubServer): the logged-in member's own rankings (list, new
 * ranking, adding/removing/publishing shops, reason for listing, replies to reviews), badges
 * (tables dphz/member_dphz for shop badges, wzhz/member_wzhz for expert badges, pictures under
 * pics/hztb) and food footprint.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MyRankings {
	static void register(Map<String, StubServer.Script> scripts) {
		// Shop badges the member holds, newest first.
		scripts.put("kkxc/mydphz.php", (request, store) -> {
			String member = request.arg("member_id");
			List<JSONObject> held = store.select("member_dphz", r -> r.optString("member_id").equals(member));
			held.sort(Comparator.comparing((JSONObject r) -> r.optString("input_date")).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject h : held) {
				JSONObject badge = store.find("dphz", "id", h.optString("dphz_id"));
				JSONObject shop = badge == null ? null : store.find("shops", "id", badge.optString("shop_id"));
				if (shop != null) {
					JSONObject coupon = store.find("coupons", "id", badge.optString("yhq_id"));
					rows.add(new JSONObject().put("id", badge.optString("id")).put("small_logo", shop.optString("shop_logo"))
							.put("logo", badge.optString("logo")).put("corp_name", shop.optString("shop_name"))
							.put("corp_addr", shop.optString("shop_addr")).put("yhqname", coupon == null ? "" : coupon.optString("name")));
				}
			}
			if (rows.isEmpty()) {
				return "{\"result\":-1}";
			}
			return new JSONObject().put("result", 1).put("dphznum", String.valueOf(rows.size()))
					.put("datalist", new JSONArray(Store.page(rows, request))).toString();
		});

		// Expert badges the member holds.
		scripts.put("kkxc/mywzhz.php", (request, store) -> {
			String member = request.arg("member_id");
			if (member == null || store.find("members", "id", member) == null) {
				return "{\"result\":-1}";
			}
			JSONArray rows = new JSONArray();
			for (JSONObject h : store.select("member_wzhz", r -> r.optString("member_id").equals(member))) {
				JSONObject badge = store.find("wzhz", "id", h.optString("wzhz_id"));
				if (badge != null) {
					rows.put(Store.pick(badge, "id", "name", "memo"));
				}
			}
			return new JSONObject().put("result", 1).put("wzhznum", String.valueOf(rows.length())).put("datalist", rows).toString();
		});
	}
}
