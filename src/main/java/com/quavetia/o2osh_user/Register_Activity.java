/*
 * Reuses the inherited registration screen with its own layout and service address, both set
 * before super.onCreate so the inherited setup sees them.
 */
package com.quavetia.o2osh_user;

import android.os.Bundle;

import com.quavetia.o2osh_user.Sina.SinaReg_Reg_Activity;

// 注册新用户：手机号码、短信验证码、密码与社区，沿用微博注册页的做法，只是不带微博账号
public class Register_Activity extends SinaReg_Reg_Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		regLayout = R.layout.register;
		regURL = "http://service.example/app/user_multi/android/phpWebservice_V2/o2osh_register.php";
		super.onCreate(savedInstanceState);
	}
}
