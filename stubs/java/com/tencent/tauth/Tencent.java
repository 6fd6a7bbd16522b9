/* Stand-in for the QQ sign-in service (Tencent's SDK, com.tencent.tauth), which can't be had: a plain
   sign-in that answers at once with an open id (the same one on this device every time) and a fresh
   access token. No app id is made up and nothing is checked. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
	private final Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(Context context) {
		return new Tencent(context);
	}

	/** Signs in and answers listener.onComplete with {"openid", "access_token"}. */
	public void login(Activity activity, IUiListener listener) {
		SharedPreferences sp = context.getSharedPreferences("tencent_stand_in", 0);
		String openid = sp.getString("openid", null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString("openid", openid).commit();
		}
		try {
			listener.onComplete(new JSONObject().put("openid", openid)
					.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase()));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
