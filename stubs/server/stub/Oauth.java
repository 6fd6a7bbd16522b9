/* Part of the stand-in backend (see StubServer): registering and binding QQ and Weibo sign-ins. */
package stub;

import java.util.Map;

class Oauth {
	static void register(Map<String, StubServer.Script> scripts) {
	}
}
