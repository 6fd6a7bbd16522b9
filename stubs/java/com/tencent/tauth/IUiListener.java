/* Stand-in for the QQ sign-in service (Tencent's SDK, com.tencent.tauth): the answer to a sign-in. */
package com.tencent.tauth;

public interface IUiListener {
	/** response: a JSONObject with "openid" and "access_token". */
	void onComplete(Object response);
}
