/* Part of the stand-in backend (see StubServer): registering (plain, with QQ, with Weibo), resetting a
   forgotten password, binding QQ and Weibo sign-ins to a member, and the district list. */
package stub;

import org.json.JSONObject;

import java.util.Map;

class Oauth {
	static void register(Map<String, StubServer.Script> scripts) {
		// {mobile, password (plain), selSQ, and the sign-in's id}: a new member → its bare id; error when the mobile is taken
		scripts.put("o2osh_register.php", (r, s) -> register(r, s, null));
		scripts.put("oauth/regQQ.php", (r, s) -> register(r, s, "qq_openid"));
		scripts.put("oauth/regSina.php", (r, s) -> register(r, s, "sina_uid"));
		// {mobile, password (md5-20), and the sign-in's id}: links it to that member → the bare id; error on a wrong password
		scripts.put("oauth/bindQQ.php", (r, s) -> bind(r, s, "qq_openid"));
		scripts.put("oauth/bindSina.php", (r, s) -> bind(r, s, "sina_uid"));
		// {mobile, password (plain)}: the forgotten password's new value → the bare id; error for an unknown mobile
		scripts.put("o2osh_czmm.php", (r, s) -> {
			JSONObject member = s.find("members", "mobile", String.valueOf(r.field("mobile")));
			if (member == null || r.field("password") == null) {
				return "error";
			}
			member.put("password", Accounts.md5(r.field("password")));
			return member.getString("id");
		});
		// ?actionTag=getSXSQ: the districts {sq_id, name}
		scripts.put("Function.php", (r, s) -> "getSXSQ".equals(r.arg("actionTag")) ? Store.posts(s.table("districts")) : "error");
	}

	private static String register(Request r, Store s, String idField) throws Exception {
		String mobile = r.field("mobile");
		if (mobile == null || r.field("password") == null || s.find("members", "mobile", mobile) != null) {
			return "error";
		}
		JSONObject member = new JSONObject();
		member.put("mobile", mobile);
		member.put("password", Accounts.md5(r.field("password")));
		member.put("name", mobile);
		member.put("sxsq_id", r.field("selSQ") == null ? "" : r.field("selSQ"));
		member.put("qq_openid", "qq_openid".equals(idField) ? String.valueOf(r.field(idField)) : "");
		member.put("sina_uid", "sina_uid".equals(idField) ? String.valueOf(r.field(idField)) : "");
		return s.insert("members", member);
	}

	private static String bind(Request r, Store s, String idField) throws Exception {
		JSONObject member = s.find("members", "mobile", String.valueOf(r.field("mobile")));
		if (member == null || !member.optString("password").equals(r.field("password")) || r.field(idField) == null) {
			return "error";
		}
		member.put(idField, r.field(idField));
		return member.getString("id");
	}
}
