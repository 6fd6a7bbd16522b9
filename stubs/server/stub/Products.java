/* Part of the stand-in backend (see StubServer): a product's detail and the shake ("摇一摇") for a random product. */
package stub;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

class Products {
	static void register(Map<String, StubServer.Script> scripts) {
		scripts.put("cpDetail.php", (r, s) -> {
			JSONObject product = s.find("products", "id", String.valueOf(r.arg("produce_id")));
			return product == null ? "error" : detail(product, s);
		});
		// Any product of the chosen type. The app sends each shake twice (checks the first reply for
		// "error", shows the second), so the pick is drawn per second: both copies show the same one.
		scripts.put("shop_yyy.php", (r, s) -> {
			List<JSONObject> products = s.select("products", p -> Store.matches(p.optString("type"), r.arg("type")));
			if (products.isEmpty()) {
				return "error";
			}
			return detail(products.get(new Random(System.currentTimeMillis() / 1000).nextInt(products.size())), s);
		});
	}

	/** The product with its company's name and telephone and, as JSON text, the shops that sell it. */
	static String detail(JSONObject product, Store s) throws Exception {
		JSONObject out = Store.pick(product, "id", "name", "price", "p_pl", "p_kg", "p_sypc", "p_syrq", "p_bzq", "p_pic", "type");
		out.put("corp_name", s.corpOf(product).optString("corp_name"));
		out.put("telephone", s.corpOf(product).optString("telephone"));
		out.put("shopinfo", s.shopinfo(product));
		return out.toString();
	}
}
