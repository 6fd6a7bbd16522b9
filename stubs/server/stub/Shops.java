/* Part of the stand-in backend (see StubServer): a shop's detail, its tab lists (coupons, products, photos, news), its comments, writing a comment and uploading a photo. */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Shops {
	static void register(Map<String, StubServer.Script> scripts) {
		// shop_id → the shop with its corp, the recommended products (a JSON array as text) and the logo, or error
		scripts.put("shopguide_shDetail.php", (r, s) -> {
			JSONObject shop = s.find("shops", "id", String.valueOf(r.arg("shop_id")));
			if (shop == null) {
				return "error";
			}
			JSONObject out = Store.pick(shop, "corp_id", "addr_bz", "shop_name", "shop_addr", "traffic", "telephone", "avg_expend", "shop_logo");
			JSONArray products = new JSONArray();
			for (JSONObject p : ofShop(s, "products", shop.optString("id"))) {
				products.put(new JSONObject().put("produce_name", p.optString("name")));
			}
			// the client shows the block unless recommend is "" or "null"
			out.put("recommend", shop.optString("recommend").equals("1") ? "1" : "");
			out.put("produce_name", products.toString());
			return out.toString();
		});
		// the coupons valid in a shop, newest first
		scripts.put("o2osh_yhqList.php", (r, s) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : ofShop(s, "coupons", r.arg("forsh_shop_id"))) {
				JSONObject row = Store.pick(c, "id", "name", "expire_date");
				row.put("yhq_pic", c.optString("yhq_small_pic"));
				row.put("znum", c.optString("znum", "不限"));
				row.put("corp_name", s.corpOf(c).optString("corp_name"));
				rows.add(row);
			}
			return page(rows, r);
		});
		// the products sold in a shop, newest first
		scripts.put("o2osh_cpList.php", (r, s) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : ofShop(s, "products", r.arg("forsh_shop_id"))) {
				rows.add(Store.pick(p, "id", "name", "price", "p_pl", "small_pic"));
			}
			return page(rows, r);
		});
		// the photos users uploaded for a shop, newest first
		scripts.put("o2osh_tpList.php", (r, s) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : newest(s.select("photos", p -> p.optString("shop_id").equals(r.arg("forsh_shop_id"))))) {
				rows.add(Store.pick(p, "id", "picname", "pictitle", "pictype", "input_date"));
			}
			return page(rows, r);
		});
		// the news of a shop, newest first
		scripts.put("zxlist_dp.php", (r, s) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject n : newest(s.select("news", n -> n.optString("shop_id").equals(r.arg("forsh_shop_id"))))) {
				rows.add(Store.pick(n, "id", "title", "input_date"));
			}
			return page(rows, r);
		});
		// a shop's comments with their writer's nick and mobile, newest first
		scripts.put("commentList.php", (r, s) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : newest(s.select("comments", c -> c.optString("shop_id").equals(r.arg("shop_id"))))) {
				JSONObject row = Store.pick(c, "id", "content", "picname", "input_date");
				JSONObject member = s.find("members", "id", c.optString("member_id"));
				row.put("usernick", member == null ? "" : member.optString("name"));
				row.put("mobile", member == null ? "" : member.optString("mobile"));
				rows.add(row);
			}
			return page(rows, r);
		});
		// {member_id, shop_id, corp_id, content} → a comment without picture; success or error
		scripts.put("o2osh_comment_nopic.php", (r, s) -> {
			JSONObject shop = s.find("shops", "id", String.valueOf(r.field("shop_id")));
			String content = r.field("content");
			if (shop == null || s.find("members", "id", String.valueOf(r.field("member_id"))) == null || content == null || content.trim().isEmpty()) {
				return "error";
			}
			JSONObject row = new JSONObject().put("shop_id", shop.optString("id")).put("corp_id", shop.optString("corp_id"))
					.put("member_id", r.field("member_id")).put("content", content).put("picname", "")
					.put("input_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			s.insert("comments", row);
			return "success";
		});
		// {member_id, shop_id, corp_id, pictitle, pictype, picdata = the JPEG in base64} → pics/yhtp/<file> and a photos row; success or error
		scripts.put("o2osh_tpUpload.php", (r, s) -> {
			JSONObject shop = s.find("shops", "id", String.valueOf(r.field("shop_id")));
			String title = r.field("pictitle");
			if (shop == null || s.find("members", "id", String.valueOf(r.field("member_id"))) == null || r.field("picdata") == null
					|| title == null || title.trim().isEmpty() || !Arrays.asList("1", "2", "3", "9").contains(r.field("pictype"))) {
				return "error";
			}
			byte[] picture = Base64.getMimeDecoder().decode(r.field("picdata"));
			JSONObject row = new JSONObject().put("shop_id", shop.optString("id")).put("corp_id", shop.optString("corp_id"))
					.put("member_id", r.field("member_id")).put("pictitle", title).put("pictype", r.field("pictype"))
					.put("input_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			String id = s.insert("photos", row);
			row.put("picname", "up" + id + ".jpg");
			s.uploads.put("pics/yhtp/" + row.getString("picname"), picture);
			return "success";
		});
	}

	/** The coupons or products whose shop_ids list holds the shop, newest first. */
	static List<JSONObject> ofShop(Store s, String table, String shopId) {
		return newest(s.select(table, row -> Arrays.asList(row.optString("shop_ids").split(",")).contains(shopId)));
	}

	static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort(Store.byNumber("id").reversed());
		return rows;
	}

	/** One page as posts; an empty first page is "error" (the lists' no-data signal), a later one an empty list. */
	static String page(List<JSONObject> rows, Request r) throws Exception {
		List<JSONObject> page = Store.page(rows, r);
		return page.isEmpty() && r.intArg("startnum", 0) == 0 ? "error" : Store.posts(page);
	}
}
