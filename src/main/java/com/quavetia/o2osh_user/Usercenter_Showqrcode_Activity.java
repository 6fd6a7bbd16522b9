/*
 * Shows the logged-in member's QR code. With a connection, it builds the image URL from
 * Login_Activity.member_id, downloads the bitmap synchronously in onCreate and sets it on
 * qrcode_img. Without one, it only shows a toast, and the return button is never given a listener.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;

public class Usercenter_Showqrcode_Activity extends Activity {
	TextView tvTitle;
	ImageView qrcode_img;
	String qrcode_url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.usercenter_showqrcode);
		
		tvTitle = (TextView)this.findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.myqrcode);
		
		if(O2osh_userApp.isConnectInternet==false){
			Toast.makeText(getApplicationContext(), "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();
		}else{

			// The member id is the only query parameter, and the whole URL is fetched as an image.
			qrcode_url="http://www.shop.example/qrcode/showhyqrcode.php"
					+"?id="+Login_Activity.member_id;

		    Bitmap bitmap=GetHttpImage.getHttpBitmap(qrcode_url); 
		    qrcode_img=(ImageView)this.findViewById(R.id.qrcode_img);
		    qrcode_img.setImageBitmap(bitmap);

	    	Button btnReturn = (Button)this.findViewById(R.id.topbar_btnReturn);
	    	btnReturn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
		            finish();
	            }
	        });
		}
	}
}
