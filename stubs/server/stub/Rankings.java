/* Part of the stand-in backend (see StubServer). */
package stub;

import java.util.Map;

class Rankings {
	static void register(Map<String, StubServer.Script> scripts) {
	}
}
