/* Part of the stand-in backend (see StubServer): places near the device (the coupon-push service's nearest shop). */
package stub;

import org.json.JSONObject;

import java.util.Map;

class Places {
	static void register(Map<String, StubServer.Script> scripts) {
		// the shop nearest to Latitude/Longitude within distance metres: id, shop_name, shop_addr; none: error
		scripts.put("sh_near_get1.php", (r, s) -> {
			int within = r.intArg("distance", 50);
			JSONObject nearest = null;
			int best = Integer.MAX_VALUE;
			for (JSONObject shop : s.table("shops")) {
				int d = Store.distance(r, shop.optString("addr_bz"));
				if (d <= within && d < best) {
					best = d;
					nearest = shop;
				}
			}
			return nearest == null ? "error" : Store.pick(nearest, "id", "shop_name", "shop_addr").toString();
		});
	}
}
