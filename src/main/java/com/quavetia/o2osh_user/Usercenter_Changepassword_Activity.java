/*
 * Lets a logged-in member change their password. The OK click checks only the length of the new
 * password, then shows progressdialog and queues ChangepasswordHandler. One second later the
 * handler posts the member id, old password and new password to the service. The old password is
 * not checked on the device: the service's reply decides, and any reply other than "success" is
 * shown as a wrong old password. The handler's finally block dismisses the dialog.
 */
package com.quavetia.o2osh_user;

import android.annotation.SuppressLint;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class Usercenter_Changepassword_Activity extends Activity{
	
	public static JSONArray jArray1;
	
	Button btn_ok;
	TextView tvTitle;
	EditText et_password,et_password_new;
	/**
	 * Both are read when the click happens and used later in handleMessage, so edits made during
	 * the one-second delay are not sent.
	 */
	String get_password_old ,get_password_new;
	
	private ProgressDialog progressdialog;
	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Built during activity construction, so messages are handled on that thread's Looper.
	 */
	private ChangepasswordHandler mChangepasswordHandler = new ChangepasswordHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		   //  the title bar gone
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.usercenter_changepassword);
		
			
			tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
			tvTitle.setText(R.string.changepassword);
			
			et_password = (EditText) findViewById(R.id.et_password);
			et_password_new = (EditText) findViewById(R.id.et_password_new);
			
			Button btnReturn = (Button) this.findViewById(R.id.topbar_btnReturn);
	        // 返回前頁
	        btnReturn.setOnClickListener(new OnClickListener() 
	        {      
	            public void onClick(View v) 
	            { 
	                // 顯示上一頁
	                Usercenter_Changepassword_Activity.this.finish();
	            }      
	        }); 
	        
	     // btn_ok  void onClick
	        btn_ok = (Button)this.findViewById(R.id.btn_ok);
	        btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				 //網路連線判斷
				 if (!O2osh_userApp.isConnectInternet) {
				    	
				    	 Toast.makeText(getApplicationContext(), 
				    	 "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();
				 }
				 else{
					 try{
						get_password_old = et_password.getText().toString();
						get_password_new = et_password_new.getText().toString();
					    // Only the new password is validated; the old one is sent as typed, even
					    // when empty.
					    if (checkPassinput(get_password_new))
					    {
					       	  progressdialog = ProgressDialog.show(Usercenter_Changepassword_Activity.this, "请等待...", "正在修改密码...");
					    	  // The request happens in handleMessage after one second; the dialog
					    	  // shown above is dismissed there.
					    	  mChangepasswordHandler.sleep(1000);
					    } 
					   	 
					 }
					   catch (SecurityException e)
						{
							// 處理log message
							  e.printStackTrace();
						}
					   catch (IllegalArgumentException e)
						{
							// 處理log message
							  e.printStackTrace();
						}  
				 }
					   	 	
				}				
		     });
	        
	        
	}
	
	/**
	 * Accepts lengths from 6 to 16 inclusive: "abc12" (5) fails, a 16-character password passes,
	 * and a 17-character one fails with the same toast.
	 */
	public boolean checkPassinput(String get_password_new) {
		boolean cancommit = false;
		
		if ((get_password_new.length()<6)||(get_password_new.length()>16)) 
		{
			Toast.makeText(getApplicationContext(), 
		    		 "请输入6-16位密码！", Toast.LENGTH_SHORT).show();
		}else 
		{
			cancommit = true;
		}
		 		
		return cancommit;		
	}
	@SuppressLint("HandlerLeak")
	class ChangepasswordHandler extends Handler 
	{
		public void handleMessage(Message msg) 
		{
			try 
			{
	
				// The body carries the member id from the shared login state plus both passwords;
				// the same JSON also goes in the "json" header.
				JSONObject json = new JSONObject();
				json.put("member_id", Login_Activity.member_id); //會員id
				json.put("password_old", get_password_old);  //輸入的password
				json.put("password_new", get_password_new);  //輸入的password
				
				HttpParams httpParams = new BasicHttpParams();  
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
		        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
				HttpClient client = new DefaultHttpClient(httpParams);	
				String url = "http://shop.example/o2o_App/user_multi/android/phpWebservice_V2/usercenter/changepassword.php";
				HttpPost request = new HttpPost(url);
				request.setEntity(new ByteArrayEntity(
						json.toString().getBytes("UTF8")));
				request.setHeader("json", json.toString());

				// 執行 Request
				HttpResponse response = client.execute(request);
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) 
				{
					InputStream instream = resEntity.getContent();
					
					String resultString = RestClient.convertStreamToString(instream);
					// Newlines are removed so a reply of "success" with a trailing newline still
					// matches exactly.
					resultString = resultString.replace("\n",""); // Remove "\n"
					if (resultString.equals("success")){
						Toast.makeText(getApplicationContext(), 
					    		 "修改密码成功！", Toast.LENGTH_SHORT).show();
					}else{
						    // Any other reply, not just a wrong old password, shows this message.
						    Toast.makeText(getApplicationContext(), 
					    		 "原密码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
					} 		
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}finally
			{
				// Runs on every path, including a null entity or an exception, so the dialog never
				// stays open.
				progressdialog.dismiss();
			}
		}
		  // -- Handler 啟動指令 -- //
		 public void sleep(long delayMillis) 
		 {
		    // Drops any pending message, so repeated taps within the delay lead to one request.
		    removeMessages(0);
		    sendMessageDelayed(obtainMessage(0), delayMillis);
		 }
   }
	
}
