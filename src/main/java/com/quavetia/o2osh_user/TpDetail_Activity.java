/*
 * Shows one picture's title, type, date and thumbnail, all taken from intent extras. onCreate
 * stores the extras, shows the loading view and schedules TpDetailHandler. Its handleMessage fills
 * in the text views and downloads the thumbnail. Tapping the thumbnail opens ShowPic_Activity with
 * the full-size URL.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetia.o2osh_user.Function.GetHttpImage;

public class TpDetail_Activity extends Activity {

	TextView tvTitle;
	TextView pictitle, pictype, picinput_date;
	TextView shopmenu_xq;
	LinearLayout llrecommend;
	String get_picname, full_img_url, get_pictype, get_input_date, get_pictitle;
	String img_url;

	private ImageView imageView;

	int j;

	private TpDetailHandler mTpDetailHandler = new TpDetailHandler();
	
	class TpDetailHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
				pictitle = (TextView) findViewById(R.id.pictitle);
				pictitle.setText(get_pictitle);
				pictype = (TextView) findViewById(R.id.pictype);
				pictype.setText(get_pictype);
				picinput_date = (TextView) findViewById(R.id.picinput_date);
				picinput_date.setText(get_input_date);
				// get default picture 取得预设图档
				Bitmap bitmap = GetHttpImage.getHttpBitmap(get_picname);
				imageView = (ImageView) findViewById(R.id.picname);
				imageView.setImageBitmap(bitmap);
				// Imageview预览功能
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("img_url", full_img_url);
						Intent intent = new Intent(TpDetail_Activity.this,
								ShowPic_Activity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs whether filling succeeded or threw, so a failed download still removes the
				// loading view and leaves the image empty.
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}
		}
		
		/**
		 * Cancels any pending message 0 before posting a new one, so only one fill is pending at a
		 * time.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = new Bundle();
		// Received parameter
		bundle = this.getIntent().getExtras();
		// The thumbnail URL passes picname as fname with a fixed 292 by 200 size, while
		// full_picname is kept unchanged for the full-size view.
		get_picname = "http://www.shop.example/getImage.php" + "?type=4&fname=" + bundle.getString("picname") + "&w=292&h=200";
		full_img_url = bundle.getString("full_picname");
		get_pictype = bundle.getString("pictype");
		get_input_date = bundle.getString("picinput_date");
		get_pictitle = bundle.getString("pictitle");
		
		setContentView(R.layout.tpdetail);		
		tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.tp_detail);			
		// The loading view stays visible until the handler's finally block hides it, 300 ms later
		// at the earliest.
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		
		// The message is handled only after onCreate returns and the layout shows, so the loading
		// view appears before the thumbnail download starts.
		mTpDetailHandler.sleep(300);
		
		Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 当点击了返回按钮．方法
				TpDetail_Activity.this.finish(); //返回原来的Activity
			};
		});
	}
}
