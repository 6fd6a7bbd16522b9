/*
 * Static screen that loads the hzhdgz layout; its only behaviour is the return button, which
 * finishes the activity.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Hzhdgz_Activity extends Activity {
         
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hzhdgz);
		
	 	Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
	 	btnReturn.setOnClickListener(new Button.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			finish();//finish当前Activity
	 		}	
	 	});
	}
}
