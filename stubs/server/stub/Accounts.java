/* Part of the stand-in backend (see StubServer): members, logging in and the account scripts. */
package stub;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Accounts {
	static void register(Map<String, StubServer.Script> scripts) {
		// {mobile, password = md5(pw) first 20 hex chars} → the member {id, mobile}, or error
		scripts.put("o2osh_chkLogin.php", (r, s) -> {
			JSONObject member = s.find("members", "mobile", String.valueOf(r.field("mobile")));
			if (member == null || !member.optString("password").equals(r.field("password"))) {
				return "error";
			}
			return Store.pick(member, "id", "mobile").toString();
		});
		// {mobile, validnumber}: the client makes the code; the SMS gateway is a device, so the code is printed
		scripts.put("sendValidsms.php", (r, s) -> {
			if (r.field("mobile") == null || r.field("validnumber") == null) {
				return "error";
			}
			s.smsCodes.put(r.field("mobile"), r.field("validnumber"));
			System.out.println("[stand-in SMS] " + r.field("mobile") + ": " + r.field("validnumber"));
			return "success";
		});
		// {member_id, password_old, password_new}, both typed in plain: stored in the login form (md5, 20 chars)
		scripts.put("usercenter/changepassword.php", (r, s) -> {
			JSONObject member = s.find("members", "id", String.valueOf(r.field("member_id")));
			if (member == null || r.field("password_old") == null || r.field("password_new") == null
					|| !member.optString("password").equals(md5(r.field("password_old")))) {
				return "error";
			}
			member.put("password", md5(r.field("password_new")));
			return "success";
		});
		// {member_id, mobile}: the member's new login number, unless another member has it
		scripts.put("usercenter/bindmobile.php", (r, s) -> {
			JSONObject member = s.find("members", "id", String.valueOf(r.field("member_id")));
			JSONObject holder = s.find("members", "mobile", String.valueOf(r.field("mobile")));
			if (member == null || r.field("mobile") == null || (holder != null && holder != member)) {
				return "error";
			}
			member.put("mobile", r.field("mobile"));
			return "success";
		});
		// ?member_id&pictype&startnum&limitnum: the member's photos of one type, newest first; error for an empty first page
		scripts.put("usercenter/o2osh_mypics.php", (r, s) -> {
			List<JSONObject> rows = s.select("photos", p -> p.optString("member_id").equals(r.arg("member_id"))
					&& p.optString("pictype").equals(r.arg("pictype")));
			rows.sort(newestFirst());
			List<JSONObject> page = Store.page(rows, r);
			if (page.isEmpty() && r.intArg("startnum", 0) == 0) {
				return "error";
			}
			for (int i = 0; i < page.size(); i++) {
				page.set(i, Store.pick(page.get(i), "id", "picname", "pictitle", "pictype", "input_date"));
			}
			return Store.posts(page);
		});
		// ?picid: removes the photo (so the shop's photos lose it too)
		scripts.put("usercenter/o2osh_mypics_del.php", (r, s) -> {
			JSONObject photo = s.find("photos", "id", String.valueOf(r.arg("picid")));
			if (photo == null) {
				return "error";
			}
			s.table("photos").remove(photo);
			return "success";
		});
		// ?member_id&startnum&limitnum: the comments the member wrote with their shop's name, newest first; error for an empty first page
		scripts.put("usercenter/o2osh_mycomment.php", (r, s) -> {
			List<JSONObject> rows = s.select("comments", c -> c.optString("member_id").equals(r.arg("member_id")));
			rows.sort(newestFirst());
			List<JSONObject> page = Store.page(rows, r);
			if (page.isEmpty() && r.intArg("startnum", 0) == 0) {
				return "error";
			}
			for (int i = 0; i < page.size(); i++) {
				JSONObject comment = Store.pick(page.get(i), "id", "shop_id", "content", "input_date");
				JSONObject shop = s.find("shops", "id", comment.getString("shop_id"));
				comment.put("shop_name", shop == null ? "" : shop.optString("shop_name"));
				page.set(i, comment);
			}
			return Store.posts(page);
		});
	}

	/** By input_date, then id, the latest first. */
	private static Comparator<JSONObject> newestFirst() {
		return Comparator.comparing((JSONObject row) -> row.optString("input_date")).thenComparing(Store.byNumber("id")).reversed();
	}

	/** The password as the client sends it at login: md5, first 20 hex chars, lower case. */
	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.substring(0, 20);
	}
}
