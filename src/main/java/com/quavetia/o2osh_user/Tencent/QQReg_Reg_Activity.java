/*
 * Reuses the SinaReg_Reg_Activity sign-up screen, changing only the endpoint it posts to and the
 * account fields it adds.
 */
package com.quavetia.o2osh_user.Tencent;

import android.os.Bundle;

import com.quavetia.o2osh_user.Sina.SinaReg_Reg_Activity;

import org.json.JSONObject;

// QQ登录后注册新账号：与微博注册页相同，只是注册地址与所带的账号换成QQ的
public class QQReg_Reg_Activity extends SinaReg_Reg_Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place when the parent's
		// onCreate runs.
		regURL = "http://api.shop.example/app/user_multi/android/phpWebservice_V2/oauth/regQQ.php";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void putAccount(JSONObject json) throws Exception {
		json.put("qq_openid", getIntent().getStringExtra("mOpenId"));
		json.put("mAccessToken", getIntent().getStringExtra("mAccessToken"));
	}
}
