/*
 * Configures the SinaReg_Reg_Activity flow with its own layout, endpoint and result messages, then
 * sets its own title.
 */
package com.quavetia.o2osh_user;

import android.os.Bundle;
import android.widget.TextView;

import com.quavetia.o2osh_user.Sina.SinaReg_Reg_Activity;

// 忘记密码：短信验证码核对后为已注册的手机号码重置密码，沿用注册页的验证码与提交流程
public class Wjmm_Activity extends SinaReg_Reg_Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All four fields are set before super.onCreate, so they are in place when the parent's
		// onCreate runs.
		regLayout = R.layout.wjmm;
		regURL = "http://service.example/app/user_multi/android/phpWebservice_V2/o2osh_czmm.php";
		regOk = "密码重置成功！";
		regError = "该手机号码尚未注册！";
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.topbar_tvTitle)).setText(R.string.wjmm);
	}
}
