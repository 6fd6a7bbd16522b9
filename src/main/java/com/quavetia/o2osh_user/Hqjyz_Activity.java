/*
 * Shows the member's badge count from the "wzhznum" extra in the header and opens Wddphz_Activity
 * with the same member_id when the badge button is pressed. The return button closes the screen.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Hqjyz_Activity extends Activity {
     
	String member_id;
	TextView tvTitle;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = new Bundle();
		bundle	=this.getIntent().getExtras();//取信息
		member_id =bundle.getString("member_id");
		String wzhznum = bundle.getString("wzhznum");
		setContentView(R.layout.hqjyz);
		
		//自定义标题栏
		tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("我的达人徽章");
		
		TextView top_title2 = (TextView)findViewById(R.id.top_title2);
		// The extra is shown as it is; if it is absent, string concatenation displays "null".
		top_title2.setText("达人徽章："+wzhznum+"枚");
		
		Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
	 	btnReturn.setOnClickListener(new Button.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			finish();
	 		}	
	 	});
		
		Button btn_dphz = (Button)findViewById(R.id.btn_dphz);
		btn_dphz.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The new bundle carries only member_id, which onCreate read from the launching
				// intent.
				Bundle bundle = new Bundle();
				bundle.putString("member_id", member_id);
				Intent in = new Intent(Hqjyz_Activity.this, Wddphz_Activity.class);
				in.putExtras(bundle);
				startActivity(in);
			}	
		});//end click
	 		
	}
}
