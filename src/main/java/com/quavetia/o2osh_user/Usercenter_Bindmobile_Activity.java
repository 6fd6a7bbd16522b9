/*
 * Lets a logged-in member bind a new mobile number in two steps: request an SMS code for the
 * number, then submit the number with that code. Tapping the code button makes a four-digit code
 * on the device and remembers it along with the target number. It then queues smsValidHandler,
 * which posts both to the SMS service one second later. Tapping OK checks the typed number and
 * code against those remembered values and, if they match, queues BindmobileHandler to post the
 * member id and number to the bind service. Each click shows progressdialog and the matching
 * handleMessage dismisses it; a successful bind writes the number back to
 * Login_Activity.member_mobile.
 */
package com.quavetia.o2osh_user;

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
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class Usercenter_Bindmobile_Activity extends Activity{
	
	public static JSONArray jArray1;
	
	Button btnReturn,btn_ok,btnsmsValid;
	TextView tvTitle,tv_oldmobile;
	EditText et_mobile,et_vaildNum;
	/**
	 * get_mobile_new is set at click time and read later by both handlers; validNumber and
	 * validMobile hold the last code made and the number it was made for, and stay null until the
	 * first code request.
	 */
	String get_mobile_old ,get_mobile_new,getvaildNum,validNumber,validMobile;
	
	private ProgressDialog progressdialog;
	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds, for each
	 * request.
	 */
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Both handlers are built while the activity is constructed, so they attach to that thread's
	 * Looper and their handleMessage runs on that thread.
	 */
	private BindmobileHandler mBindmobileHandler = new BindmobileHandler();
	private smsValidHandler msmsValidHandler = new smsValidHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		   //  the title bar gone
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.usercenter_bindmobile);
		    
		    btn_ok = (Button) this.findViewById(R.id.btn_ok);
			btnsmsValid = (Button) this.findViewById(R.id.btnsmsValid);
			tv_oldmobile = (TextView) this.findViewById(R.id.tv_oldmobile);
			// Shows the number held in Login_Activity's static field, which BindmobileHandler
			// overwrites after a successful bind.
			tv_oldmobile.setText(Login_Activity.member_mobile); //顯示舊手機
			
			tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
			tvTitle.setText(R.string.bindmobile);
			
			et_mobile = (EditText) findViewById(R.id.et_mobile);
			et_vaildNum = (EditText) findViewById(R.id.et_vaildNum);
			
			Button btnReturn = (Button) this.findViewById(R.id.topbar_btnReturn);
	        // 返回前頁
	        btnReturn.setOnClickListener(new OnClickListener() 
	        {      
	            public void onClick(View v) 
	            { 
	                // 顯示上一頁
	                Usercenter_Bindmobile_Activity.this.finish();
	            }      
	        }); 
	        
	       // btn_ok  void onClick
	       btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				 try{
					 //網路連線判斷
					 if (!O2osh_userApp.isConnectInternet) {
					    	
					    	 Toast.makeText(getApplicationContext(), 
					    	 "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();
					 }
					 else{
					
							get_mobile_new = et_mobile.getText().toString();
							getvaildNum = et_vaildNum.getText().toString();
						    // checkAccountinput shows its own toast when it rejects the input, so
						    // a false result needs no further handling here.
						    if (checkAccountinput(get_mobile_new,getvaildNum))
						    {
						       	  progressdialog = ProgressDialog.show(Usercenter_Bindmobile_Activity.this, "请等待...", "正在绑定手机...");
						    	  // The request runs in handleMessage one second later, not inside
						    	  // this click; the dialog stays up until that method's finally
						    	  // block.
						    	  mBindmobileHandler.sleep(1000);
						    } 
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
		     });
	       
	       // btnsmsValid  void onClick
	       btnsmsValid.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					try{
						 //網路連線判斷
						 if (!O2osh_userApp.isConnectInternet) {
						    	
						    	 Toast.makeText(getApplicationContext(), 
						    	 "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();
						 }
						 else{
							 
								get_mobile_new = et_mobile.getText().toString();
								
								// 4-digit validation code
								validNumber = String.valueOf(new SecureRandom().nextDouble()*9000+1000);
								validNumber = validNumber.substring(0, 4);
								// Pairs the code with this number so checkAccountinput rejects it
								// if the number field is changed afterwards.
								validMobile = get_mobile_new;	// 验证码只对发送到的号码有效
								
								// Accepts exactly 11 digits starting with 1: "13812345678" passes,
								// while "2381234567" or a 10-digit number fails.
								Pattern p = Pattern.compile("^1\\d{10}$");
								Matcher m = p.matcher(get_mobile_new);
								
								// The code and number were already overwritten above, so even a
								// rejected number discards any earlier code.
								if (!m.matches()){
									
									Toast.makeText(getApplicationContext(), 
											"手机号码输入有误！", Toast.LENGTH_SHORT).show();
								}
								else{
									  
									  progressdialog = ProgressDialog.show(Usercenter_Bindmobile_Activity.this, "请等待...", "正在获取验证码...");
									  msmsValidHandler.sleep(1000);
								}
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
			     });
	        
	        
	}
	/**
	 * Returns true only when the number matches the 11-digit pattern, the typed code equals
	 * validNumber, and the number equals validMobile; otherwise it shows a toast naming the first
	 * check that failed.
	 */
	public boolean checkAccountinput(String getmobi,String getvalidnum) {
		
		boolean cancommit = false;
		
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(getmobi);
		
		if (!m.matches()){
			Toast.makeText(getApplicationContext(), 
		    		 "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
		}
		else if (!getvalidnum.equals(validNumber) || !getmobi.equals(validMobile)){
			Toast.makeText(getApplicationContext(), 
		    		 "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
		}	
		else 
		{
			cancommit = true;
		}
		 		
		return cancommit;		
	}
	

	// ----------------------- //
    // -- 自定義 Handler -- //
    // ----------------------- //
	
		//bind the new mobile number to the member
	class BindmobileHandler extends Handler 
	{
		public void handleMessage(Message msg) 
		{
			try 
			{
	
				// The same JSON is sent both as the UTF-8 body and in the "json" header.
				JSONObject json = new JSONObject();
				json.put("member_id", Login_Activity.member_id); //會員id
				json.put("mobile", get_mobile_new);  //輸入的手機
				
				HttpParams httpParams = new BasicHttpParams();  
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
		        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
				HttpClient client = new DefaultHttpClient(httpParams);	
				String url = "http://shop.example/o2o_App/user_multi/android/phpWebservice_V2/usercenter/bindmobile.php";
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
					// The reply is compared exactly with "success", so newlines are stripped
					// first.
					resultString = resultString.replace("\n",""); // Remove "\n"
					if (resultString.equals("success")){
						Toast.makeText(getApplicationContext(), 
					    		 "新手机号码绑定成功！", Toast.LENGTH_SHORT).show();
						// Updates the shared number; tv_oldmobile on this screen is not refreshed.
						Login_Activity.member_mobile = get_mobile_new;
					}else{

						Toast.makeText(getApplicationContext(), 
					    		 "绑定失败，请重试!", Toast.LENGTH_SHORT).show();
					} 		
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}finally
			{
				// Runs on every path, including exceptions and a reply with no entity, where no
				// toast is shown.
				progressdialog.dismiss();
			}
		}
		  // -- Handler 啟動指令 -- //
		 public void sleep(long delayMillis) 
		 {
		    // Drops any pending message, so several taps within the second lead to one request.
		    removeMessages(0);
		    sendMessageDelayed(obtainMessage(0), delayMillis);
		 }
   }
	//send the sms validation code to the mobile number
	class smsValidHandler extends Handler 
	{
		public void handleMessage(Message msg) 
		{
			try 
			{
	
				JSONObject json = new JSONObject();
				json.put("mobile", get_mobile_new);  //輸入的手機
				// The same code that checkAccountinput later compares is sent with the number.
				json.put("validnumber", validNumber);  //驗證碼
				
				HttpParams httpParams = new BasicHttpParams();  
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);  
		        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);  
				HttpClient client = new DefaultHttpClient(httpParams);	
				String url = "http://shop.example/o2o_App/user_multi/android/phpWebservice_V2/sendValidsms.php";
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
					resultString = resultString.replace("\n",""); // Remove "\n"
					if (resultString.equals("success")){
						Toast.makeText(getApplicationContext(), 
					    		 "短信验证码发送成功！", Toast.LENGTH_SHORT).show();
					}else{

						// Any reply other than "success" gets this toast.
						Toast.makeText(getApplicationContext(), 
					    		 "该手机号码已注册过，请重新输入！", Toast.LENGTH_SHORT).show();
					} 		
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}finally
			{
				progressdialog.dismiss();
			}
		}
		  // -- Handler 啟動指令 -- //
		 public void sleep(long delayMillis) 
		 {
		    removeMessages(0);
		    sendMessageDelayed(obtainMessage(0), delayMillis);
		 }
  }
	
}
