/*
 * Part of the stand-in backend (see StubServer): the food rankings - experts board, an expert's
 * rankings, popular rankings, the shops of a ranking, a shop in a ranking with its reviews, visits
 * and new reviews, the album of a shop in a ranking, and the popular shops.
 * Tables: rankings {id, member_id, phb_name, catalog_id, status draft|published, input_date,
 * fb_date}, ranking_categories {id, name}, ranking_shops {id, phb_id, shop_id, rbly, pf, rq_num,
 * input_date}, reviews {id, phb_id, shop_id, member_id, content, input_date, hfcontent, hf_date}.
 * Every count (popularity, reviews, shops, an expert's rankings) is worked out from these rows.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Rankings {
	static final String NO_REPLY_DATE = "0000-00-00 00:00:00";

	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("kkxc/msdrb.php", Rankings::experts);
		// an expert's published rankings, by category
		scripts.put("kkxc/trmsphb.php", (r, s) -> rankingList(r, s, p -> p.optString("member_id").equals(r.arg("member_id"))
				&& p.optString("status").equals("published")
				&& (r.arg("catalog") == null || p.optString("catalog_id").equals(r.arg("catalog")))));
		scripts.put("kkxc/rqmsphb.php", (r, s) -> rankingList(r, s, p -> p.optString("status").equals("published")
				&& Store.matches(p.optString("phb_name"), r.arg("keyword"))));
		scripts.put("kkxc/trmsphbdp.php", Rankings::rankingShops);
		scripts.put("kkxc/rqphbdp.php", Rankings::rankingShops);
		scripts.put("kkxc/trphbdpxq.php", Rankings::shopInRanking);
		scripts.put("kkxc/phbdpxq.php", Rankings::shopInRanking);
		// 进店: one more visit to the shop through this ranking
		scripts.put("kkxc/phb_showdp.php", (r, s) -> {
			JSONObject entry = entry(s, r.field("phb_id"), r.field("shop_id"));
			if (entry == null) {
				return result(-1);
			}
			entry.put("rq_num", String.valueOf(entry.optInt("rq_num") + 1));
			return result(1);
		});
		scripts.put("kkxc/phb_adddppl.php", (r, s) -> {
			String content = r.field("plcontent");
			if (entry(s, r.field("phb_id"), r.field("shop_id")) == null || s.find("members", "id", r.field("member_id")) == null
					|| content == null || content.trim().isEmpty()) {
				return result(-1);
			}
			JSONObject review = new JSONObject().put("phb_id", r.field("phb_id")).put("shop_id", r.field("shop_id"))
					.put("member_id", r.field("member_id")).put("content", content).put("input_date", now())
					.put("hfcontent", "").put("hf_date", NO_REPLY_DATE);
			s.insert("reviews", review);
			return result(1);
		});
		scripts.put("kkxc/phbdppl.php", (r, s) -> {
			List<JSONObject> rows = Store.page(reviews(s, r.arg("phb_id"), r.arg("shop_id")), r);
			if (rows.isEmpty() && r.intArg("startnum", 0) == 0) {
				return result(-1);
			}
			JSONArray list = new JSONArray();
			for (JSONObject review : rows) {
				list.put(reviewRow(s, review));
			}
			return new JSONObject().put("result", "1").put("datalist", list).toString();
		});
		scripts.put("kkxc/rqdplb.php", Rankings::popularShops);
		// the album of a shop in a ranking: the photos taken of that shop, newest first
		scripts.put("kkxc/phbdptp.php", (r, s) -> {
			List<JSONObject> rows = s.select("photos", p -> p.optString("shop_id").equals(r.arg("shop_id")));
			rows.sort(Comparator.comparing((JSONObject p) -> p.optString("input_date")).reversed());
			rows = Store.page(rows, r);
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject p : rows) {
				out.add(Store.pick(p, "id", "picname", "pictitle", "pictype", "input_date"));
			}
			return out.isEmpty() && r.intArg("startnum", 0) == 0 ? "error" : Store.posts(out);
		});
	}

	static String result(int value) throws Exception {
		return new JSONObject().put("result", String.valueOf(value)).toString();
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The ranking_shops row of that shop in that ranking, or null. */
	static JSONObject entry(Store s, String phbId, String shopId) {
		List<JSONObject> rows = s.select("ranking_shops", e -> e.optString("phb_id").equals(phbId) && e.optString("shop_id").equals(shopId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Reviews of a shop in a ranking, newest first. */
	static List<JSONObject> reviews(Store s, String phbId, String shopId) {
		List<JSONObject> rows = s.select("reviews", v -> v.optString("phb_id").equals(phbId) && v.optString("shop_id").equals(shopId));
		rows.sort(Comparator.comparing((JSONObject v) -> v.optString("input_date")).thenComparing(Store.byNumber("id")).reversed());
		return rows;
	}

	/** A review as the clients read it: id, content, input_date, usernick (the member's name), mobile, hfcontent, hf_date. */
	static JSONObject reviewRow(Store s, JSONObject review) throws Exception {
		JSONObject member = s.find("members", "id", review.optString("member_id"));
		JSONObject row = Store.pick(review, "id", "content", "input_date", "hfcontent", "hf_date");
		row.put("usernick", member == null ? "" : member.optString("name"));
		row.put("mobile", member == null ? "" : member.optString("mobile"));
		return row;
	}

	/** The category list phbfllist, "全部" (all) first. */
	static JSONArray categories(Store s) throws Exception {
		JSONArray list = new JSONArray().put(new JSONObject().put("id", "").put("name", "全部"));
		for (JSONObject c : s.table("ranking_categories")) {
			list.put(Store.pick(c, "id", "name"));
		}
		return list;
	}

	/** A ranking as the lists show it: id, name, rq_num (visits to its shops), dp_num (its reviews), md_num (its shops), fb_date. */
	static JSONObject rankingRow(Store s, JSONObject phb) throws Exception {
		String id = phb.optString("id");
		int rq = 0;
		List<JSONObject> shops = s.select("ranking_shops", e -> e.optString("phb_id").equals(id));
		for (JSONObject e : shops) {
			rq += e.optInt("rq_num");
		}
		JSONObject row = new JSONObject().put("id", id).put("name", phb.optString("phb_name"));
		row.put("rq_num", String.valueOf(rq));
		row.put("dp_num", String.valueOf(s.select("reviews", v -> v.optString("phb_id").equals(id)).size()));
		row.put("md_num", String.valueOf(shops.size()));
		row.put("fb_date", phb.optString("fb_date"));
		return row;
	}

	/** Rankings passing the filter, ordertype 1 (or none) by popularity, 2 by reviews; with the category list. */
	static String rankingList(Request r, Store s, Predicate<JSONObject> filter) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject phb : s.select("rankings", filter)) {
			rows.add(rankingRow(s, phb));
		}
		rows.sort(Store.byNumber(r.intArg("ordertype", 1) == 2 ? "dp_num" : "rq_num").reversed());
		rows = Store.page(rows, r);
		JSONObject out = new JSONObject().put("phbfllist", categories(s));
		if (rows.isEmpty() && r.intArg("startnum", 0) == 0) {
			return out.put("result", "-1").toString();
		}
		return out.put("result", "1").put("datalist", new JSONArray(rows)).toString();
	}

	/** Popularity, review count and mean score of a shop over every ranking it is in (score null when none scores it). */
	static JSONObject shopRow(Store s, JSONObject shop) throws Exception {
		String id = shop.optString("id");
		int rq = 0;
		double pf = 0;
		int scored = 0;
		for (JSONObject e : s.select("ranking_shops", e -> e.optString("shop_id").equals(id))) {
			rq += e.optInt("rq_num");
			if (!e.optString("pf").isEmpty()) {
				pf += e.optDouble("pf", 0);
				scored++;
			}
		}
		JSONObject row = Store.pick(shop, "id", "shop_name", "shop_addr", "shop_logo", "addr_bz");
		row.put("shop_id", id);
		row.put("shop_small_logo", shop.optString("shop_logo"));
		row.put("rq_num", String.valueOf(rq));
		row.put("dp_num", String.valueOf(s.select("reviews", v -> v.optString("shop_id").equals(id)).size()));
		row.put("dp_pf", scored == 0 ? JSONObject.NULL : String.format("%.1f", pf / scored));
		return row;
	}

	/** Shops by keyword (name or address), most popular first; none: {"result":-1,"msg":"error"} (both callers' signal). */
	static String popularShops(Request r, Store s) throws Exception {
		String keyword = r.arg("keyword");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject shop : s.select("shops", sh -> Store.matches(sh.optString("shop_name"), keyword)
				|| Store.matches(sh.optString("shop_addr"), keyword))) {
			rows.add(shopRow(s, shop));
		}
		rows.sort(Store.byNumber("rq_num").reversed());
		rows = Store.page(rows, r);
		if (rows.isEmpty() && r.intArg("startnum", 0) == 0) {
			return new JSONObject().put("result", "-1").put("msg", "error").toString();
		}
		return new JSONObject().put("result", "1").put("datalist", new JSONArray(rows)).toString();
	}

	/**
	 * The shops of ranking phb_id (whose owner is member_id when that is given), ordertype 1 by
	 * popularity, 2 by reviews, none in the order added; an empty ranking answers md_num "0".
	 */
	static String rankingShops(Request r, Store s) throws Exception {
		JSONObject phb = s.find("rankings", "id", r.arg("phb_id"));
		if (phb == null || (r.arg("member_id") != null && !phb.optString("member_id").equals(r.arg("member_id")))) {
			return result(-1);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject e : s.select("ranking_shops", e -> e.optString("phb_id").equals(phb.optString("id")))) {
			JSONObject shop = s.find("shops", "id", e.optString("shop_id"));
			if (shop != null) {
				JSONObject row = Store.pick(shop, "shop_name", "shop_addr", "shop_logo", "addr_bz");
				row.put("shop_id", shop.optString("id"));
				row.put("shop_small_logo", shop.optString("shop_logo"));
				row.put("rq_num", e.optString("rq_num", "0"));
				row.put("dp_num", String.valueOf(reviews(s, phb.optString("id"), shop.optString("id")).size()));
				row.put("dp_pf", e.optString("pf").isEmpty() ? JSONObject.NULL : e.optString("pf"));
				row.put("dp_rbly", e.optString("rbly"));
				rows.add(row);
			}
		}
		String order = r.arg("ordertype");
		if (order != null) {
			rows.sort(Store.byNumber(order.equals("2") ? "dp_num" : "rq_num").reversed());
		}
		JSONObject out = new JSONObject().put("result", "1");
		out.put("phbinfo", Store.pick(phb, "phb_name", "status", "fb_date").put("id", phb.optString("id")).put("md_num", String.valueOf(rows.size())));
		return out.put("datalist", new JSONArray(Store.page(rows, r))).toString();
	}

	/** A shop in a ranking: {result, shopinfo{shop_name, shop_addr, rq_num, dp_num, dp_rbly, dp_pf, shop_logo, pl[newest first]}}. */
	static String shopInRanking(Request r, Store s) throws Exception {
		JSONObject phb = s.find("rankings", "id", r.arg("phb_id"));
		JSONObject e = entry(s, r.arg("phb_id"), r.arg("shop_id"));
		JSONObject shop = s.find("shops", "id", r.arg("shop_id"));
		if (phb == null || e == null || shop == null
				|| (r.arg("member_id") != null && !phb.optString("member_id").equals(r.arg("member_id")))) {
			return result(-1);
		}
		JSONArray pl = new JSONArray();
		for (JSONObject review : reviews(s, phb.optString("id"), shop.optString("id"))) {
			pl.put(reviewRow(s, review));
		}
		JSONObject info = Store.pick(shop, "shop_name", "shop_addr", "shop_logo", "addr_bz");
		info.put("shop_id", shop.optString("id"));
		info.put("rq_num", e.optString("rq_num", "0"));
		info.put("dp_num", String.valueOf(pl.length()));
		info.put("dp_rbly", e.optString("rbly"));
		info.put("dp_pf", e.optString("pf").isEmpty() ? JSONObject.NULL : e.optString("pf"));
		info.put("pl", pl);
		return new JSONObject().put("result", "1").put("shopinfo", info).toString();
	}

	/** Members with a published ranking, by the sum of popularity (1), number of rankings (2) or latest publication (3). */
	static String experts(Request r, Store s) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject member : s.table("members")) {
			String id = member.optString("id");
			List<JSONObject> published = s.select("rankings", p -> p.optString("member_id").equals(id) && p.optString("status").equals("published"));
			if (published.isEmpty()) {
				continue;
			}
			int rq = 0;
			String latest = "0";
			Set<String> shops = new HashSet<>();
			for (JSONObject phb : published) {
				rq += Integer.parseInt(rankingRow(s, phb).optString("rq_num"));
				if (phb.optString("fb_date").compareTo(latest) > 0) {
					latest = phb.optString("fb_date");
				}
				for (JSONObject e : s.select("ranking_shops", e -> e.optString("phb_id").equals(phb.optString("id")))) {
					shops.add(e.optString("shop_id"));
				}
			}
			for (JSONObject v : s.select("reviews", v -> v.optString("member_id").equals(id))) {
				shops.add(v.optString("shop_id"));
			}
			JSONObject row = new JSONObject().put("id", id).put("usernick", member.optString("name")).put("mobile", member.optString("mobile"));
			row.put("phb_num", String.valueOf(published.size()));
			row.put("xfdp_num", String.valueOf(shops.size()));
			row.put("phbfbdate", latest);
			row.put("zdhzgrade", String.valueOf(expertBadges(s, id)));
			row.put("rq_num", String.valueOf(rq));
			rows.add(row);
		}
		int order = r.intArg("ordertype", 1);
		rows.sort(order == 3 ? Comparator.comparing((JSONObject x) -> x.optString("phbfbdate")).reversed()
				: Store.byNumber(order == 2 ? "phb_num" : "rq_num").reversed());
		int total = rows.size();
		rows = Store.page(rows, r);
		if (rows.isEmpty() && r.intArg("startnum", 0) == 0) {
			return result(-1);
		}
		return new JSONObject().put("result", "1").put("drnum", String.valueOf(total)).put("datalist", new JSONArray(rows)).toString();
	}

	/** An expert's badges: one per published ranking, at most 4. */
	static int expertBadges(Store s, String memberId) {
		return Math.min(4, s.select("rankings", p -> p.optString("member_id").equals(memberId) && p.optString("status").equals("published")).size());
	}
}
