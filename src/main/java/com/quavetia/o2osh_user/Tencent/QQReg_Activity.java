/*
 * Lets a user who arrived with QQ credentials choose between binding them to an existing account
 * and registering a new one. It reads mOpenId and mAccessToken from the launching Intent's extras
 * and forwards that same bundle to whichever screen is picked. It then finishes itself, so Back
 * does not return here.
 */
package com.quavetia.o2osh_user.Tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavetia.o2osh_user.R;

public class QQReg_Activity extends Activity {

	Button btn_bind_qq;
	Button btn_register;
	String get_mOpenId;
	String get_mAccessToken;
	TextView tvTitle;
	Bundle bundle = new Bundle();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Requires the launching Intent to carry extras; the field's initial empty Bundle is
		// replaced by them.
		bundle = getIntent().getExtras();//得到传过来的bundle
		get_mOpenId=bundle.getString("mOpenId");
		get_mAccessToken=bundle.getString("mAccessToken");
		
		setContentView(R.layout.qq_reg_main);
		
		btn_bind_qq = (Button) findViewById(R.id.btn_bind_qq);
		btn_register = (Button) findViewById(R.id.btn_register);

		tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.bind_qq);

		btn_bind_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent(QQReg_Activity.this,QQReg_Bind_Activity.class);
					i.putExtras(bundle);
					startActivity(i);
					// Finishing after starting the next screen removes this chooser from the back
					// stack.
					finish();
			}
		});
		
		btn_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent(QQReg_Activity.this,QQReg_Reg_Activity.class);
					i.putExtras(bundle);
					startActivity(i);
					finish();
			}
		});

		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});

	}


}
