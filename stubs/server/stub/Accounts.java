/* Part of the stand-in backend (see StubServer): members, logging in and the account scripts. */
package stub;

import org.json.JSONObject;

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
	}
}
