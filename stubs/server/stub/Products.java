/* Part of the stand-in backend (see StubServer). */
package stub;

import java.util.Map;

class Products {
	static void register(Map<String, StubServer.Script> scripts) {
	}
}
