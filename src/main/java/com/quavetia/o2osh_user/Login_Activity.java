/*
 * Signs a user in with a phone number and password against a remote login script, and also starts
 * QQ or Weibo authorization, handing the returned id and token to a registration screen. A login
 * tap hashes the password and posts a delayed message to LoginHandler1. Its handleMessage sends
 * mobile, hash and guest_id as JSON and treats any reply other than "error" as success. On success
 * it fills the static member_id and member_mobile, then returns to the caller with a code chosen
 * by the gotoActivity extra read in onCreate. Remembered credentials go through SharedPreferences,
 * loaded by LoadUserData at start and written by SaveUserData after a successful login.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.MD5;
import com.quavetia.o2osh_user.Sina.SinaReg_Activity;
import com.quavetia.o2osh_user.Tencent.QQReg_Activity;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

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

public class Login_Activity extends TabGroupActivity {	
	TextView tvTitle;				// 顶栏标题
	Button btnLogin,btnRegister,btnWjmm;	// 登录、注册与忘记密码按钮
	EditText eT_Mobile_Login,eT_Pass_Login; // 输入的手机号码与密码
	CheckBox chkSaveInfo;
	// 连接网络超时时间
	int TIMEOUT_MILLISEC = 10000; 
	/**
	 * Both are copied from the input fields on a login tap and read later by LoginHandler1.
	 * getPass_Login holds the truncated hash, not the typed text.
	 */
	String getMobile_Login,getPass_Login;
	public static String member_id;
	public static String member_mobile;
	/**
	 * Sent with every login request. If it is null, JSONObject.put drops the key, so the server
	 * receives only mobile and password.
	 */
	public static String guest_id;	// 临时账号ID
	/**
	 * Stays 0 when the launching intent has no gotoActivity extra, which leads to the default
	 * branch of the success switch.
	 */
	int goActivity;
	private static final String PREFS_NAME = "O2OUserInfo";
    private ProgressDialog progressdialog;
    public static final int PROGRESS = 0;
    public static String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/o2odb"; //存放的文件夹
    public static String DATABASE_FILENAME = "o2o_view_history";	// 数据库文件名
    public static boolean isLogin=false;
    private LoginHandler1 mLoginHandler1 = new LoginHandler1();
      
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除Title
		Bundle bundle=new Bundle();
		Intent intent=this.getIntent();
		// getExtras returns null when the activity is launched without extras. getInt returns 0
		// when only the key is absent.
		bundle=intent.getExtras();
		if(bundle!=null)
		{
			goActivity=bundle.getInt("gotoActivity");
		}
		setContentView(R.layout.login);
		// 获取控件及其内容
		btnLogin=(Button)findViewById(R.id.btn_login);
		btnRegister=(Button)findViewById(R.id.btn_reg_new);
		btnWjmm=(Button)findViewById(R.id.btn_wjmm);
		tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.login);
		eT_Mobile_Login = (EditText) findViewById(R.id.ET_Mobile_Login);
		eT_Pass_Login = (EditText) findViewById(R.id.ET_Pass_Login);
		chkSaveInfo=(CheckBox)findViewById(R.id.chkSaveInfo);
		// Must run after the findViewById calls, because it writes into the two fields and the
		// checkbox.
		LoadUserData();
		Button btnReturn=(Button)findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(O2osh_userApp.isConnectInternet==false){
	  				Toast.makeText(getApplicationContext(), "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();  					
				} else {
					getMobile_Login = eT_Mobile_Login.getText().toString();
					getPass_Login = eT_Pass_Login.getText().toString();
					// Keeps the first 20 characters of the MD5 string and lowercases them. Only
					// this value, never the typed password, is sent to the server.
					getPass_Login=MD5.md5(getPass_Login).substring(0, 20).toLowerCase(); // 将密码以MD5的方式转化（截取前20个字符和转小写）
					progressdialog = ProgressDialog.show(Login_Activity.this, "请等待...","正在验证身份...");
					// The actual request runs in LoginHandler1.handleMessage about one second
					// later. The dialog opened just above is dismissed there.
					mLoginHandler1.sleep(1000);
				}
			}
		});	
		btnWjmm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(O2osh_userApp.isConnectInternet==false){
	  				Toast.makeText(getApplicationContext(), "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();  					
				} else {
					Intent myIntent = new Intent(Login_Activity.this,Wjmm_Activity.class);
					startActivity(myIntent);
				}
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(O2osh_userApp.isConnectInternet==false){
	  				Toast.makeText(getApplicationContext(), "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();  					
				} else {
					Intent myIntent = new Intent(Login_Activity.this,Register_Activity.class);
					startActivity(myIntent);
				}
			}
		});

		// 用QQ登录、用微博登录：登录成功后绑定已有账号或注册新账号
		findViewById(R.id.btn_bind_qq).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On completion the response is cast to JSONObject, and its openid and
				// access_token are forwarded. optString does not throw when a key is missing.
				Tencent.createInstance(getApplicationContext()).login(Login_Activity.this, new IUiListener(){
					@Override
					public void onComplete(Object response) {
						JSONObject values = (JSONObject) response;
						Intent myIntent = new Intent(Login_Activity.this,QQReg_Activity.class);
						myIntent.putExtra("mOpenId", values.optString("openid"));
						myIntent.putExtra("mAccessToken", values.optString("access_token"));
						startActivity(myIntent);
					}
				});
			}
		});
		findViewById(R.id.btn_bind_sina).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new WeiboAuth(getApplicationContext()).authorize(new WeiboAuthListener(){
					@Override
					public void onComplete(Bundle values) {
						Intent myIntent = new Intent(Login_Activity.this,SinaReg_Activity.class);
						myIntent.putExtra("sina_uid", values.getString("uid"));
						myIntent.putExtra("sina_token", values.getString("access_token"));
						startActivity(myIntent);
					}
				});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Whatever request or result code arrives, this reports "1" as gotoActivity and closes the
		// login screen.
		super.onActivityResult(requestCode, resultCode, data);
		// 传递信息给上一个activity
		Intent intent = new Intent();
		intent.putExtra("gotoActivity", "1");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	class LoginHandler1 extends Handler {
		
        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
			try {
				// The same JSON string is sent twice in each request, as the raw UTF-8 body and as
				// a header named json.
				JSONObject json = new JSONObject();
				json.put("mobile", getMobile_Login);
				json.put("password", getPass_Login);
				json.put("guest_id", guest_id);
		    	HttpParams httpParameters = new BasicHttpParams();
		    	HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
		    	HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
		    	HttpClient client = new DefaultHttpClient(httpParameters);
		        
		    	StringBuilder builder = new StringBuilder();
		        HttpResponse response;
		        String URL="http://login.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_chkLogin.php";
				HttpPost request = new HttpPost(URL);
				request.setEntity(new ByteArrayEntity(
						json.toString().getBytes("UTF8")));
				request.setHeader("json", json.toString());
				response = client.execute(request);
				
				HttpEntity entity = response.getEntity();
		        if (entity != null) {
	                InputStream instream = entity.getContent();
	                String result= RestClient.convertStreamToString(instream);
	                // Stripping newlines lets a reply of "error\n" still match the failure check
	                // below.
	                result=result.replace("\n", "");
	                // Only the exact text "error" counts as failure. Any other reply, including an
	                // empty one, is taken as a successful login.
	                if(!result.equals("error")){	//判断登陆是否成功！								
						SaveUserData();
						// Set before the member fields are parsed. It stays true even if the
						// parsing below throws.
						isLogin = true;

		                // 再次请求并读取服务器返回的内容
	        			response = client.execute(request);
	        			// This reads the body of the second execution of the same POST, joining
	        			// its lines without separators. A missing id or mobile makes getString
	        			// throw, and the catch below then runs with no toast.
	        			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
	                    String line;
	                    while ((line = in.readLine()) != null) {
	                        builder.append(line);
	                    }
	                    //获取JSON

	                    JSONObject jsonObject = new JSONObject(builder.toString());
	                    member_id=jsonObject.getString("id");
	                    member_mobile=jsonObject.getString("mobile");
	                    
						// For example, goActivity 2 returns RESULT_OK with the string "2" as
						// gotoActivity, although the incoming extra was read as an int. Zero or
						// any other value just finishes with no result set.
						switch (goActivity) {
						case 1:
							Intent intent = new Intent();
							intent.putExtra("gotoActivity", "1");
							setResult(Activity.RESULT_OK, intent);
							finish();
							break;
						case 2:
							Intent intent2 = new Intent();
							intent2.putExtra("gotoActivity", "2");
							setResult(Activity.RESULT_OK, intent2);
							finish();
							break;
						case 3:
							Intent intent3 = new Intent();
							intent3.putExtra("gotoActivity", "3");
							setResult(Activity.RESULT_OK, intent3);
							finish();
							break;
						default:
							finish();
							break;
						}
	                }
	                else 
	            		Toast.makeText(getApplicationContext(), "验证失败，请重试!", Toast.LENGTH_SHORT).show();
	    		}
			} catch (Exception e) {
				// Timeouts (10000 ms for connect and read), I/O errors and JSON errors end here
				// silently.
				e.printStackTrace();
			} 
			finally {
				// Runs on every path, so the spinner opened by the login tap is always closed,
				// whether the login succeeded, failed or threw.
				progressdialog.dismiss();
			}
        }
        
        /**
         * 延迟发送消息，由handleMessage执行登录验证
         * 
         * @param delayMillis
         */
        public void sleep(long delayMillis) {
            // Removing any pending message first merges quick repeated taps. For example, taps 300
            // ms apart give one login attempt, sent 1000 ms after the last tap.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
	
	// 加载保存在本地的用户数据
	private void LoadUserData(){
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Fields are filled only when the last successful login had the checkbox ticked.
		boolean b_isSave=sp.getBoolean("isSave", false);
		if(b_isSave){
			String userName=sp.getString("userName", "");
			String userPassword=sp.getString("userPassword", "");
			// Either value being non-empty is enough to fill both fields and tick the box again.
			if(!"".equals(userName) || !"".equals(userPassword)){
				eT_Mobile_Login.setText(userName);
				eT_Pass_Login.setText(userPassword);
				chkSaveInfo.setChecked(true);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	      switch (id) {
	       // Only id 0 yields a dialog. Every other id returns null.
	       case PROGRESS:
	     ProgressDialog dialog1 = new ProgressDialog(this);
	        dialog1.setMessage("请求中,请稍等...");
	        dialog = dialog1;
	        break;
	     default:
	        break;
	      }

	      return dialog;}
	public void showMessage(String title ,String msg){
		  Dialog dialog = new Dialog(this);
		    ScrollView scrollView = new ScrollView(this);
		    TextView textView = new TextView(this);
		    textView.setText(msg);
		    scrollView.addView(textView);
		    dialog.setContentView(scrollView);
		    dialog.setTitle(title);
		    // The dialog is shown only while the activity is not finishing. If show still throws,
		    // the error is logged instead of crashing.
		    if (!this.isFinishing()&&!dialog.isShowing()) {
		    	try{
				dialog.show();
		    	}catch(Exception e){
		    		Log.d("tauthdemo","activity is finished.");
		    	}}
		   }
	
	// 保存用户数据到本地，供加载用户数据时使用
	private void SaveUserData(){
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor spEd=sp.edit();
		// Called only after a successful login, so a failed attempt leaves the previously saved
		// values unchanged.
		if(chkSaveInfo.isChecked()){
			spEd.putBoolean("isSave", true);
			spEd.putString("userName", eT_Mobile_Login.getText().toString());
			// Stores the field text as typed, not the hash, so LoadUserData restores exactly what
			// the user entered.
			spEd.putString("userPassword", eT_Pass_Login.getText().toString());
		} else {
			// Unticking clears the saved name and password, so the next start shows empty fields.
			spEd.putBoolean("isSave", false);
			spEd.putString("userName", "");
			spEd.putString("userPassword", "");			
		}
		// commit writes synchronously, and its boolean result is ignored.
		spEd.commit();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	
      // The back key closes the screen without setting a result. Returning false lets every key,
      // back included, continue through the default handling.
      if(keyCode==KeyEvent.KEYCODE_BACK){
      	finish();
        }
      return false;
    }	

}
