/*
 * Part of the stand-in backend (see StubServer): a coupon's detail, claiming it, and the member's
 * claimed coupons. Claims live in the table yhq_consume, one row per claim, with status
 * 1 未使用, 8 部分使用, 2 已使用, 3 已过期.
 */
package stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Coupons {
	static void register(Map<String, StubServer.Script> scripts) {
		// yhq_id (member_id changes nothing) → the coupon with its company and shops, or error
		scripts.put("yhqDetail.php", (r, s) -> {
			JSONObject yhq = s.find("coupons", "id", String.valueOf(r.arg("yhq_id")));
			if (yhq == null) {
				return "error";
			}
			JSONObject out = describe(yhq, s);
			out.put("barcode", yhq.optString("barcode"));
			out.put("corp_id", yhq.optString("corp_id"));
			return out.toString();
		});
		// yhq_id, member_id → success<consume_id> for a new claim; otherwise the reason, shown to the user
		scripts.put("yhqLq.php", (r, s) -> {
			JSONObject yhq = s.find("coupons", "id", String.valueOf(r.arg("yhq_id")));
			String member = r.arg("member_id");
			if (yhq == null || s.find("members", "id", String.valueOf(member)) == null) {
				return "优惠券或会员不存在";
			}
			if (!s.select("yhq_consume", c -> c.optString("yhq_id").equals(yhq.optString("id")) && c.optString("member_id").equals(member)).isEmpty()) {
				return "您已经领取过该优惠券";
			}
			JSONObject claim = new JSONObject().put("yhq_id", yhq.optString("id")).put("member_id", member)
					.put("corp_id", yhq.optString("corp_id")).put("barcode", yhq.optString("barcode")).put("status", "1")
					.put("lq_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return "success" + s.insert("yhq_consume", claim);
		});
		// member_id, yhq_status, startnum, limitnum → the member's claims in that status, newest first, or error
		scripts.put("usercenter/o2osh_myyhq.php", (r, s) -> {
			String member = String.valueOf(r.arg("member_id"));
			String status = String.valueOf(r.arg("yhq_status"));
			List<JSONObject> claims = s.select("yhq_consume", c -> c.optString("member_id").equals(member) && c.optString("status").equals(status));
			claims.sort(Store.byNumber("id").reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject claim : Store.page(claims, r)) {
				JSONObject yhq = s.find("coupons", "id", claim.optString("yhq_id"));
				JSONObject row = Store.pick(describe(yhq, s), "name", "expire_date", "corp_name", "yhq_pic");
				rows.add(row.put("id", claim.optString("id")));
			}
			return rows.isEmpty() ? "error" : Store.posts(rows);
		});
		// consume_id → the claimed coupon with its status, or error
		scripts.put("usercenter/myyhqdetail.php", (r, s) -> {
			JSONObject claim = s.find("yhq_consume", "id", String.valueOf(r.arg("consume_id")));
			if (claim == null) {
				return "error";
			}
			JSONObject out = describe(s.find("coupons", "id", claim.optString("yhq_id")), s);
			return out.put("yhqstatus", claim.optString("status")).toString();
		});
	}

	/** A coupon as the detail screens read it: company, name, introduction, expiry, picture and its shops (JSON text). */
	static JSONObject describe(JSONObject yhq, Store s) throws Exception {
		return new JSONObject().put("corp_name", s.corpOf(yhq).optString("corp_name"))
				.put("name", yhq.optString("name")).put("introduce", yhq.optString("content"))
				.put("expire_date", yhq.optString("expire_date")).put("yhq_pic", yhq.optString("yhq_pic"))
				.put("shopinfo", s.shopinfo(yhq));
	}
}
