/*
 * Shows the user-center menu screen and sends each tapped row to a screen, with most rows gated on
 * the static login flag Login_Activity.isLogin. Users who are not logged in go to Login_Activity
 * for a result instead. onCreate fills the header from static state in O2osh_userApp and
 * Login_Activity, restores the auto-coupon switch from shared preferences, and starts or stops
 * Location_Service to match it before binding one click listener to every row. The push row flips
 * the static openservice flag, starts or stops the service, and saves the flag through
 * SaveUserData. onActivityResult refreshes the header after a login, and pressing back twice
 * within two seconds ends the process.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.SqlLite.Yhq_VisitHistory_Activity;

import java.util.List;

public class Usercenter_Main_Activity extends Activity {
	
	/**
	 * Row containers looked up in onCreate; all of them share onClickListener, which tells them
	 * apart by view id.
	 */
	RelativeLayout rlabout,rlwdmszj,rlmyqr,rlwdmsphb, rllogout,rlbdsj,rlwdyhq,rlwdtp,rlwddp,rlwdhz,rlxgmm,rlyyy,rlhelp,rlpush;
	TextView tv_myinfo, tv_logout, tv_push;
	String member_id;
	protected TextView tvTitle;
	Button butReturnl;
	int TIMEOUT_MILLISEC = 10000;	// = 10 seconds  
	/**
	 * One Bundle kept across clicks: each logged-in branch that forwards member_id writes into
	 * this same object, so the key is overwritten on every such click.
	 */
	Bundle bundle=new Bundle();
	
	/**
	 * Preferences file holding the AutoPush flag, read by LoadUserData and written by
	 * SaveUserData.
	 */
	private static final String PREFS_NAME = "O2OPushInfo";
	/**
	 * Static, so the switch state is shared process-wide; LoadUserData overwrites it from
	 * preferences on every onCreate.
	 */
	public static Boolean openservice=false;
	
	 /**
	  * Request codes; only Login_ID is passed to startActivityForResult here, and onActivityResult
	  * does not look at the code.
	  */
	 static final int Reg_ID = 0;
	 static final int Login_ID = 1;
	 static final int Lqyhq_ID = 2;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Checked before the switch, so with no connection every row, including about and the
			// push toggle, only shows the toast.
			if(!O2osh_userApp.isConnectInternet){
				Toast.makeText(getApplicationContext(), "您的网络不给力啊，查查吧...", Toast.LENGTH_SHORT).show();
			}else{
				switch (v.getId()) {
				// Login-gated rows follow one pattern: when logged in, open the target screen;
				// otherwise open Login_Activity with gotoActivity=1 for a result, so
				// onActivityResult can update the header when it returns.
				case R.id.rlwdyhq:
					if (Login_Activity.isLogin) {
						//加载我的优惠券列表
						Intent i=new Intent(Usercenter_Main_Activity.this, Usercenter_MyYhqList_Activity.class);
						startActivity(i);
						
					} else {//前去登陆
						// This local Bundle shadows the field, so the login request carries only
						// gotoActivity and no member_id.
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rlmyqr:
					if (Login_Activity.isLogin) {
						//加载我的二维码
						Intent i=new Intent(Usercenter_Main_Activity.this, Usercenter_Showqrcode_Activity.class);
						startActivity(i);
					} else {//前去登陆
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);
					}
					break;
				case R.id.rlwdmsphb:
					if (Login_Activity.isLogin) {
						// Login_Activity.member_id is read at click time, so the value sent is
						// whatever the login screen last stored.
						bundle.putString("member_id", Login_Activity.member_id);//向上传递参数member_id
						Intent i4=new Intent(Usercenter_Main_Activity.this,Wdmsphb_Activity.class);
						i4.putExtras(bundle);
						startActivity(i4);
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);
					}
					break;
				case R.id.rlwdmszj:
					if (Login_Activity.isLogin) {
						bundle.putString("member_id", Login_Activity.member_id);//向上传递参数member_id
						Intent i4=new Intent(Usercenter_Main_Activity.this,Wdmszj_shop_Activity.class);
						i4.putExtras(bundle);
						startActivity(i4);
						
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rlwdhz:
					if (Login_Activity.isLogin) {
						bundle.putString("member_id", Login_Activity.member_id);//向上传递参数member_id
						Intent ib=new Intent(Usercenter_Main_Activity.this,Wddphz_Activity.class);
						ib.putExtras(bundle);
						startActivity(ib);
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rlxgmm:
					if (Login_Activity.isLogin) {
						Intent i=new Intent(Usercenter_Main_Activity.this,Usercenter_Changepassword_Activity.class);
						startActivity(i);
					
					} else {
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rlbdsj:
					if (Login_Activity.isLogin) {
						Intent i=new Intent(Usercenter_Main_Activity.this, Usercenter_Bindmobile_Activity.class);
						startActivity(i);
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);
					}
					break;
				case R.id.rlwdtp://我的图片
					if (Login_Activity.isLogin) {
						bundle.putString("member_id", Login_Activity.member_id);//向上传递参数member_id
						Intent i2=new Intent(Usercenter_Main_Activity.this,Usercenter_Mypics_Activity.class);
						i2.putExtras(bundle);
						startActivity(i2);
						
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rlwddp:
					if (Login_Activity.isLogin) {
						bundle.putString("member_id", Login_Activity.member_id);//向上传递参数member_id
						Intent i9=new Intent(Usercenter_Main_Activity.this,Usercenter_Mycomment_Activity.class);
						i9.putExtras(bundle);
						startActivity(i9);
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rllogout:
					// Logging out only resets the two header texts and clears the static flag;
					// member_id and member_mobile keep their values.
					if (Login_Activity.isLogin) {
	
						tv_myinfo.setText(R.string.myinfo);
						tv_logout.setText(R.string.showlogin);
						Login_Activity.isLogin = false;
						Toast.makeText(getApplicationContext(), "您已退出登录", Toast.LENGTH_SHORT).show();//显示Toast 
						
					} else{
						Bundle  bundle=new Bundle();
						bundle.putInt("gotoActivity", 1);
						Intent i=new Intent(Usercenter_Main_Activity.this, Login_Activity.class);
						i.putExtras(bundle);
						startActivityForResult(i, Login_ID);//去登陆
					}
					break;
				case R.id.rlyyy:
					Intent i5 = new Intent(Usercenter_Main_Activity.this,Yyy_Activity.class);
					startActivity(i5);
					break;
				case R.id.rlhelp:
					// The help row opens the visit-history screen from the SqlLite package.
					Intent i7 = new Intent(Usercenter_Main_Activity.this,Yhq_VisitHistory_Activity.class);
					startActivity(i7);
					break;
					
				case R.id.rlpush:
					// When the switch is on, stop the service only if it is running; when off,
					// start it only if it is not. The new flag value is then saved.
					if (openservice) {
						tv_push.setText("已关闭");
						Toast.makeText(getApplicationContext(), "已关闭自动获取优惠券服务...", Toast.LENGTH_SHORT).show();
						if (isServiceRunning(Usercenter_Main_Activity.this,"com.quavetia.o2osh_user.Location_Service")) {
							// The action string plus setPackage limits the intent to this app's
							// own package.
							stopService(new Intent("com.quavetia.o2osh_user.Location_Service").setPackage(getPackageName()));
						} 
						openservice=false;
					} else{
						tv_push.setText("已开启");
						Toast.makeText(getApplicationContext(), "已开启自动获取优惠券服务...", Toast.LENGTH_SHORT).show();
						if (!isServiceRunning(Usercenter_Main_Activity.this,"com.quavetia.o2osh_user.Location_Service")) {
							startService(new Intent("com.quavetia.o2osh_user.Location_Service").setPackage(getPackageName()));
						}
						openservice=true;
					}
					// Saved after the flag flips, so the next onCreate restores the same state.
					SaveUserData();
					break;
					
				case R.id.rlabout:
					Intent i8 = new Intent(Usercenter_Main_Activity.this,About_Activity.class);
					startActivity(i8);
					break;
				}
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.usercenter_main);
		
		tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.usercenter);
		tv_myinfo = (TextView)findViewById(R.id.tv_myinfo);
		tv_logout = (TextView)findViewById(R.id.tv_logout);
		tv_push = (TextView)findViewById(R.id.tv_push);
		
		// When mylocation holds the text "null", the whole location strip is hidden; otherwise its
		// text is shown.
		if (O2osh_userApp.mylocation.equals("null")) {
			findViewById(R.id.llloc).setVisibility(View.GONE);
		} else{
			TextView mainText=(TextView)findViewById(R.id.location);
			mainText.setText(O2osh_userApp.mylocation);
		}
		
		if (Login_Activity.isLogin) {
			tv_myinfo.setText("欢迎您:"+Login_Activity.member_mobile);
			tv_logout.setText(R.string.showlogout);
		} else {
			tv_myinfo.setText(R.string.myinfo);
			tv_logout.setText(R.string.showlogin);
		}
		
		//load自动获取优惠券设置
		LoadUserData();
		// Runs after LoadUserData so the service matches the saved switch: a saved true with no
		// running service starts it, and a saved false with a running service stops it.
		if (openservice) {
			tv_push.setText("已开启");
			if (!isServiceRunning(this,"com.quavetia.o2osh_user.Location_Service")) {
				startService(new Intent("com.quavetia.o2osh_user.Location_Service").setPackage(getPackageName()));
			}  
		} else{
			tv_push.setText("已关闭");
			if (isServiceRunning(this,"com.quavetia.o2osh_user.Location_Service")) {
				stopService(new Intent("com.quavetia.o2osh_user.Location_Service").setPackage(getPackageName()));
			} 
		}
		
		rllogout = (RelativeLayout)findViewById(R.id.rllogout);
		rllogout.setOnClickListener(onClickListener);
		rlbdsj=(RelativeLayout)findViewById(R.id.rlbdsj);
		rlbdsj.setOnClickListener(onClickListener);
		rlwdyhq = (RelativeLayout)findViewById(R.id.rlwdyhq);
		rlwdyhq.setOnClickListener(onClickListener);
		rlwdtp = (RelativeLayout)findViewById(R.id.rlwdtp);
		rlwdtp.setOnClickListener(onClickListener);
		rlwdmsphb = (RelativeLayout)findViewById(R.id.rlwdmsphb);
		rlwdmsphb.setOnClickListener(onClickListener);
		rlwdmszj = (RelativeLayout)findViewById(R.id.rlwdmszj);
		rlwdmszj.setOnClickListener(onClickListener);
		rlwdhz = (RelativeLayout)findViewById(R.id.rlwdhz);
		rlwdhz.setOnClickListener(onClickListener);
		rlwddp = (RelativeLayout)findViewById(R.id.rlwddp);
		rlwddp.setOnClickListener(onClickListener);
		rlmyqr = (RelativeLayout)findViewById(R.id.rlmyqr);
		rlmyqr.setOnClickListener(onClickListener);
		rlxgmm = (RelativeLayout)findViewById(R.id.rlxgmm);
		rlxgmm.setOnClickListener(onClickListener);
		rlyyy = (RelativeLayout)findViewById(R.id.rlyyy);
		rlyyy.setOnClickListener(onClickListener);
		rlhelp = (RelativeLayout)findViewById(R.id.rlhelp);
		rlhelp.setOnClickListener(onClickListener);
		rlpush = (RelativeLayout)findViewById(R.id.rlpush);
		rlpush.setOnClickListener(onClickListener);
		rlabout = (RelativeLayout)findViewById(R.id.rlabout);
		rlabout.setOnClickListener(onClickListener);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result intent is treated as a finished login; requestCode and resultCode
		// are not checked, and a result with no data leaves the header unchanged.
		if (data!=null) {
			tv_myinfo.setText("欢迎您:"+Login_Activity.member_mobile);
			tv_logout.setText(R.string.showlogout);
		}
		
	}
	
	private void LoadUserData() {
		// The AutoPush key defaults to false, so the service stays off until it is turned on.
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if(sp.getBoolean("AutoPush", false)){
			openservice = true;
		}else{
			openservice=false;
		}
	}
	
	/**
	 * Writes the current openservice value; commit writes synchronously, so the value is stored
	 * before the click handler goes on.
	 */
	private void SaveUserData(){
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor spEd = sp.edit();
		
		if(openservice){
			spEd.putBoolean("AutoPush", true);
		}else{
			spEd.putBoolean("AutoPush", false);
		}
		
		spEd.commit();
	}
	
	/**
	 * Asks ActivityManager for at most 30 running services and compares each entry's class name
	 * with className by exact string equality; a service outside those 30 counts as not running.
	 * Example: passing "com.quavetia.o2osh_user.Location_Service" returns true only if some
	 * entry's ComponentName class equals that string.
	 */
	public static boolean isServiceRunning(Context mContext, String className){ 
		Boolean IsRunning = false; 
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		// An empty list returns false at once, without entering the loop.
		if (!(serviceList.size()>0)) { 
			return false; 
		} 
		
		for (int i = 0; i < serviceList.size(); i++) { 
			if (serviceList.get(i).service.getClassName().equals(className) == true) { 
				IsRunning = true; 
				break; 
			} 
		} 
		return IsRunning; 
	}
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
	// Example: a press at t=10000 shows the hint and stores 10000; a press at 11500 gives 1500,
	// which is not over 2000, so the app exits; a press at 12500 would give 2500 and show the hint
	// again.
	if((System.currentTimeMillis()-exitTime) > 2000){
	    Toast.makeText(getApplicationContext(), "再按一次退出O2O生活", Toast.LENGTH_SHORT).show();
	    exitTime = System.currentTimeMillis();
	  } else {
	      finish();
	      // finish alone closes only this screen; System.exit then ends the whole process.
	      System.exit(0);
	  }
	    // Returning true consumes the back key, so the default back handling never runs for it.
	    return true;
	 }
	 return super.onKeyDown(keyCode, event);
	}
	
}
