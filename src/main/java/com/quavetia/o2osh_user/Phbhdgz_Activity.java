/*
 * Shows a static layout with a return button and one image. Tapping the image opens
 * Wdmsphb_Activity with the logged-in member's id. If no one is logged in, it opens Login_Activity
 * for a result, with gotoActivity set to 1.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class Phbhdgz_Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.phbhdgz);

		final Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Reads the static login flag and member_id when the image is tapped, not when the
				// screen is created.
				if (Login_Activity.isLogin == true) {
					Bundle bundle = new Bundle();// 创建Bundle对象
					bundle.putString("member_id", Login_Activity.member_id);
					Intent ib = new Intent(Phbhdgz_Activity.this,
							Wdmsphb_Activity.class);
					ib.putExtras(bundle);
					startActivity(ib);

				} else {
					Bundle bundle = new Bundle();// 创建Bundle对象
					bundle.putInt("gotoActivity", 1);
					Intent intent = new Intent(Phbhdgz_Activity.this,
							Login_Activity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);

				}
			}
		});

	}
}
