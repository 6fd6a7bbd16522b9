/* Part of the stand-in backend (see StubServer). */
package stub;

import java.util.Map;

class Places {
	static void register(Map<String, StubServer.Script> scripts) {
	}
}
