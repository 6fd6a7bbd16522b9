/* Stand-in for the Weibo sign-in service (Sina Weibo's SDK, com.sina.weibo.sdk.auth), which can't be had:
   a plain sign-in that answers at once with a uid (the same one on this device every time) and a fresh
   access token. No app key is made up and nothing is checked. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class WeiboAuth {
	private final Context context;

	public WeiboAuth(Context context) {
		this.context = context;
	}

	/** Signs in and answers listener.onComplete with the values "uid" and "access_token". */
	public void authorize(WeiboAuthListener listener) {
		SharedPreferences sp = context.getSharedPreferences("weibo_stand_in", 0);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
			sp.edit().putString("uid", uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		listener.onComplete(values);
	}
}
