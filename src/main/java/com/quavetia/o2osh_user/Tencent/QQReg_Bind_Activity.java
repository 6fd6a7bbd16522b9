/*
 * Binds a QQ openid to an existing account identified by mobile number and password. A tap on
 * login reads the fields, reduces the password to a hash prefix, and shows a progress dialog. It
 * then queues a handler message for one second later. The handler posts the credentials as JSON. A
 * reply of "error" shows a failure toast; any other reply is taken as the member id, stored in
 * Login_Activity's static login state, and the screen closes.
 */
package com.quavetia.o2osh_user.Tencent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.MD5;
import com.quavetia.o2osh_user.Login_Activity;
import com.quavetia.o2osh_user.R;
import com.quavetia.o2osh_user.RestClient;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class QQReg_Bind_Activity extends Activity {

	EditText et_mobile;
	EditText et_password;
	Button btn_login;
	String get_mOpenId;
	String get_mAccessToken;
	private ProgressDialog progressdialog;
	/**
	 * Used for both the connection timeout and the socket read timeout.
	 */
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	TextView tvTitle;
	String getMobile_Login;  
	String getPass_Login;
	
	private BindHandler mBindHandler = new BindHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	

		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();//得到传过来的bundle
		get_mOpenId=bundle.getString("mOpenId");
		get_mAccessToken=bundle.getString("mAccessToken");
		
		setContentView(R.layout.qq_reg_bind);
		
		btn_login = (Button) findViewById(R.id.btn_login);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);

		tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.bind_qq);
		
		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					getMobile_Login = et_mobile.getText().toString();
					// Sends the first 20 characters of MD5.md5's result, lower-cased, rather than
					// the typed password.
					getPass_Login = MD5.md5(et_password.getText().toString()).substring(0, 20).toLowerCase();
					
					progressdialog = ProgressDialog.show(QQReg_Bind_Activity.this, "请等待...",
							"正在验证...");
					// Any message still pending is removed first, so taps within the one-second
					// delay lead to a single request.
					mBindHandler.sleep(1000);

				} catch (SecurityException e) {
					e.printStackTrace();
				} 

			}
		});
	}
	
	class BindHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try{
				
				JSONObject json = new JSONObject();
				json.put("mobile", getMobile_Login);
				json.put("password", getPass_Login);
				json.put("qq_openid", get_mOpenId);
				json.put("mAccessToken", get_mAccessToken);

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);

				
				String url = "http://api.shop.example/app/user_multi/android/phpWebservice_V2/oauth/bindQQ.php";
				HttpPost httppost = new HttpPost(url);
				
				// The JSON goes both as the UTF-8 request body and as a "json" header.
				ByteArrayEntity entity_json = new ByteArrayEntity(json.toString()
						.getBytes("UTF8"));
				httppost.setEntity(entity_json);
				httppost.setHeader("json", json.toString());


				HttpResponse response_post = httpclient.execute(httppost);
				HttpEntity postResponseEntity = response_post.getEntity();
				
				if (postResponseEntity != null) {
					InputStream instream = postResponseEntity.getContent();
					
					String str_result = RestClient.convertStreamToString(instream);
					// Newlines are stripped so a reply such as "error\n" still matches "error".
					str_result = str_result.replace("\n", "");
					if(str_result.equals("error")){
						Toast.makeText(QQReg_Bind_Activity.this.getApplicationContext(), "验证错误!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(QQReg_Bind_Activity.this.getApplicationContext(), "绑定成功！", Toast.LENGTH_SHORT).show();
						// Any reply other than "error" is stored as the member id.
						Login_Activity.member_id = str_result;
						Login_Activity.member_mobile=getMobile_Login;
						Login_Activity.isLogin=true;
						finish();
					}
					
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Runs on success, error reply and exception alike, so the dialog shown in the
				// click handler is always closed here.
				progressdialog.dismiss();
			}
		}
		//毫秒后开始发送消息
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		

	}

}
