/*
 * Part of the stand-in backend (see StubServer): the logged-in member's own rankings (list, new
 * ranking, adding, removing and publishing shops, reason for listing, replies to reviews), badges
 * and food footprint. Rankings live in the tables of Rankings; shop badges in dphz {id, shop_id,
 * name, logo (a picture under pics/hztb), yhq_id} and member_dphz {id, member_id, dphz_id,
 * input_date}; expert badges follow Rankings.expertBadges (one per published ranking, at most 4).
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MyRankings {
	static void register(Map<String, StubServer.Script> scripts) {
		// My rankings, drafts included, by category and ordertype; a draft is dated 未发布.
		scripts.put("kkxc/wdmsphb.php", (r, s) -> {
			JSONObject out = new JSONObject(Rankings.rankingList(r, s, p -> p.optString("member_id").equals(r.arg("member_id"))
					&& (r.arg("catalog") == null || p.optString("catalog_id").equals(r.arg("catalog")))));
			JSONArray rows = out.optJSONArray("datalist");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				if (rows.getJSONObject(i).optString("fb_date").isEmpty()) {
					rows.getJSONObject(i).put("fb_date", "未发布");
				}
			}
			return out.toString();
		});
		// The categories a new ranking can take.
		scripts.put("kkxc/phbfl.php", (r, s) -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : s.table("ranking_categories")) {
				list.put(Store.pick(c, "id", "name"));
			}
			return new JSONObject().put("result", "1").put("phbfllist", list).toString();
		});
		// A new draft ranking {member_id, phb_name, catalog_id}; result is its id.
		scripts.put("kkxc/phb_xjphb.php", (r, s) -> {
			String name = r.field("phb_name");
			String catalog = r.field("catalog_id") == null ? "" : r.field("catalog_id");
			if (s.find("members", "id", r.field("member_id")) == null || name == null || name.trim().isEmpty()
					|| (!catalog.isEmpty() && s.find("ranking_categories", "id", catalog) == null)) {
				return Rankings.result(-1);
			}
			JSONObject phb = new JSONObject().put("member_id", r.field("member_id")).put("phb_name", name.trim())
					.put("catalog_id", catalog).put("status", "draft").put("input_date", Rankings.now()).put("fb_date", "");
			return Rankings.result(Integer.parseInt(s.insert("rankings", phb)));
		});
		// Adds a shop to my ranking: not twice, at most 20.
		scripts.put("kkxc/phb_tjphbdp.php", (r, s) -> {
			JSONObject phb = mine(s, r);
			String shop = r.field("shop_id");
			if (phb == null || s.find("shops", "id", shop) == null || Rankings.entry(s, phb.optString("id"), shop) != null
					|| s.select("ranking_shops", e -> e.optString("phb_id").equals(phb.optString("id"))).size() >= 20) {
				return Rankings.result(-1);
			}
			s.insert("ranking_shops", new JSONObject().put("phb_id", phb.optString("id")).put("shop_id", shop)
					.put("rbly", "").put("pf", "").put("rq_num", "0").put("input_date", Rankings.now()));
			return Rankings.result(1);
		});
		// Removes a shop, with its reviews in that ranking, from my ranking.
		scripts.put("kkxc/phb_delphbdp.php", (r, s) -> {
			JSONObject phb = mine(s, r);
			JSONObject entry = phb == null ? null : Rankings.entry(s, phb.optString("id"), r.field("shop_id"));
			if (entry == null) {
				return Rankings.result(-1);
			}
			s.table("ranking_shops").remove(entry);
			s.table("reviews").removeAll(Rankings.reviews(s, phb.optString("id"), r.field("shop_id")));
			return Rankings.result(1);
		});
		// Publishes my ranking when it holds 6 to 20 shops.
		scripts.put("kkxc/phb_fbphb.php", (r, s) -> {
			JSONObject phb = mine(s, r);
			int shops = phb == null ? 0 : s.select("ranking_shops", e -> e.optString("phb_id").equals(phb.optString("id"))).size();
			if (shops < 6 || shops > 20) {
				return Rankings.result(-1);
			}
			phb.put("status", "published").put("fb_date", LocalDate.now().toString());
			return Rankings.result(1);
		});
		// The reason a shop is in my ranking {member_id, phb_id, shop_id, rbly}.
		scripts.put("kkxc/phb_xgrbly.php", (r, s) -> {
			JSONObject phb = mine(s, r);
			JSONObject entry = phb == null ? null : Rankings.entry(s, phb.optString("id"), r.field("shop_id"));
			String rbly = r.field("rbly");
			if (entry == null || rbly == null || rbly.trim().isEmpty()) {
				return Rankings.result(-1);
			}
			entry.put("rbly", rbly.trim());
			return Rankings.result(1);
		});
		// The ranking owner's reply to a review {shop_id, phb_id, dp_id, plhfcontent}.
		scripts.put("kkxc/phb_xgdpplhf.php", (r, s) -> {
			JSONObject review = s.find("reviews", "id", String.valueOf(r.field("dp_id")));
			String text = r.field("plhfcontent");
			if (review == null || !review.optString("phb_id").equals(r.field("phb_id")) || !review.optString("shop_id").equals(r.field("shop_id"))
					|| text == null || text.trim().isEmpty()) {
				return Rankings.result(-1);
			}
			review.put("hfcontent", text.trim()).put("hf_date", Rankings.now());
			return Rankings.result(1);
		});

		// Shop badges the member holds, newest first.
		scripts.put("kkxc/mydphz.php", (r, s) -> {
			List<JSONObject> held = s.select("member_dphz", h -> h.optString("member_id").equals(r.arg("member_id")));
			held.sort(Comparator.comparing((JSONObject h) -> h.optString("input_date")).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject h : held) {
				JSONObject badge = s.find("dphz", "id", h.optString("dphz_id"));
				JSONObject shop = badge == null ? null : s.find("shops", "id", badge.optString("shop_id"));
				if (shop != null) {
					JSONObject coupon = s.find("coupons", "id", badge.optString("yhq_id"));
					rows.add(new JSONObject().put("id", badge.optString("id")).put("small_logo", shop.optString("shop_logo"))
							.put("logo", badge.optString("logo")).put("corp_name", shop.optString("shop_name"))
							.put("corp_addr", shop.optString("shop_addr")).put("yhqname", coupon == null ? "" : coupon.optString("name")));
				}
			}
			if (rows.isEmpty()) {
				return Rankings.result(-1);
			}
			return new JSONObject().put("result", "1").put("dphznum", String.valueOf(rows.size()))
					.put("datalist", new JSONArray(Store.page(rows, r))).toString();
		});
		// Expert badges: one per published ranking, at most 4.
		scripts.put("kkxc/mywzhz.php", (r, s) -> {
			String member = r.arg("member_id");
			if (s.find("members", "id", member) == null) {
				return Rankings.result(-1);
			}
			JSONArray rows = new JSONArray();
			for (JSONObject phb : s.select("rankings", p -> p.optString("member_id").equals(member) && p.optString("status").equals("published"))) {
				if (rows.length() < Rankings.expertBadges(s, member)) {
					rows.put(new JSONObject().put("id", phb.optString("id")).put("name", phb.optString("phb_name")));
				}
			}
			return new JSONObject().put("result", "1").put("wzhznum", String.valueOf(rows.length())).put("datalist", rows).toString();
		});

		// My food footprint: the shops I reviewed in a ranking or commented on, latest first.
		scripts.put("kkxc/mymszj.php", (r, s) -> {
			Map<String, String> latest = new LinkedHashMap<>();
			for (String table : new String[] { "reviews", "comments" }) {
				for (JSONObject v : s.select(table, v -> v.optString("member_id").equals(r.arg("member_id")))) {
					latest.merge(v.optString("shop_id"), v.optString("input_date"), (a, b) -> a.compareTo(b) > 0 ? a : b);
				}
			}
			List<String> shops = new ArrayList<>(latest.keySet());
			shops.sort(Comparator.comparing((String id) -> latest.get(id)).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (String id : shops) {
				JSONObject shop = s.find("shops", "id", id);
				if (shop != null) {
					rows.add(Rankings.shopRow(s, shop));
				}
			}
			if (rows.isEmpty()) {
				return Rankings.result(-1);
			}
			return new JSONObject().put("result", "1").put("datalist", new JSONArray(Store.page(rows, r))).toString();
		});
	}

	/** The ranking phb_id of the body when member_id of the body owns it, or null. */
	static JSONObject mine(Store s, Request r) {
		JSONObject phb = s.find("rankings", "id", String.valueOf(r.field("phb_id")));
		return phb != null && phb.optString("member_id").equals(r.field("member_id")) ? phb : null;
	}
}
