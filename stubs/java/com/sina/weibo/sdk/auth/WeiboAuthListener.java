/* Stand-in for the Weibo sign-in service (Sina Weibo's SDK, com.sina.weibo.sdk.auth): the answer to a sign-in. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values: "uid" and "access_token". */
	void onComplete(Bundle values);
}
