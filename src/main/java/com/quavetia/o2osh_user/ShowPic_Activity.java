/*
 * Shows one image from the URL passed as img_url, with a back button. GetHttpImage downloads the
 * bitmap inside onCreate before the screen appears, and touches on the image go to
 * MulitPointTouchListener.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;

public class ShowPic_Activity extends Activity {
	TextView tvTitle;
	String img_url;
	ImageView pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置使用无工具栏无标题的style
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = new Bundle();
		
		//显示预览图片
		bundle = this.getIntent().getExtras();

		// The extras must carry img_url; TpDetail_Activity puts the full-size image URL under this
		// key.
		img_url = bundle.getString("img_url");
		setContentView(R.layout.showpic);	
		tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.tp_detail);
		// When offline, only a toast is shown: no image is loaded and the back button gets no
		// listener.
		if (!O2osh_userApp.isConnectInternet) {
			Toast.makeText(getApplicationContext(), 
					"您的网络不给力啊,查查看吧...", 
					Toast.LENGTH_SHORT).show();
		}else{
			Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
			
			pic = (ImageView)findViewById(R.id.pic);
			pic.setImageBitmap(bitmap);
			pic.setOnTouchListener(new MulitPointTouchListener());
			
			Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 当点击了返回按钮．方法
					ShowPic_Activity.this.finish(); //返回原来的Activity
				};
			});

		}	
	}
}
