/*
 * Runs in the background and, about once a second, requests a location fix through the map manager
 * on the application object and asks the server for a nearby shop. mTasks reschedules itself on
 * objHandler. The location listener stores latitude and longitude in fields, ShDetailHandler later
 * reads them to build the query and sets the shop fields and search_result, and a later tick reads
 * that flag to post a notification that opens ShDetail_Activity. All of these run on the main
 * looper and share state only through the fields. onDestroy removes the pending tick, which ends
 * the loop.
 */
package com.quavetia.o2osh_user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Location_Service extends Service{
	
	/**
	 * Returning null means the service can be started but not bound.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	
	LocationListener mLocationListener = null;
	//所需要的定位参数
	String Latitude,Longitude;
	String distance = "50";
	//商铺ID
	String shop_id = "null",shop_name,shop_addr;
	String shop_id1 = "null";
	//系统基础变量
	O2osh_userApp app = null;
	
	 int TIMEOUT_MILLISEC= 10000;
	 //搜索周边优惠信息的结果
	 Boolean search_result = false;
	 
	@Override
	public void onCreate(){
			//初始化配置变量	
			app = (O2osh_userApp)this.getApplication();		
			// The first tick runs one second after creation, and each tick queues the next one.
			objHandler.postDelayed(mTasks,1000);		
			super.onCreate();	
	}  
	    
	@Override
	public void onDestroy() {
	  Log.d("Service", "onDestroy");
	  // Without this, the self-rescheduling runnable would keep running after the service is
	  // destroyed.
	  objHandler.removeCallbacks(mTasks);
	  super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	//定时器类
	 private Handler objHandler = new Handler();
	 private Runnable mTasks = new Runnable(){
	   public void run(){
		 
		// The manager is stored on the application object, so it is created and initialised only
		// on the first tick that finds it null.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(Location_Service.this.getApplication());
			app.mBMapMan.init(app.mStrKey, new O2osh_userApp.MyGeneralListener());
		}
		//初始化定位
		app.mBMapMan.start();

		//获取当前位置的方法
		
		//上一秒未取得定位的监听器先移除，只保留一个
		if(mLocationListener != null){
			// Drops the listener from the previous tick so that only one is registered, instead of
			// one more accumulating every second.
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				// On a fix, the coordinates are stored with %f, which gives six decimals such as
				// 31.230416. Updates are then removed and the manager is stopped; the next tick
				// starts it again.
				if(location != null){
					//更新位置信息
					Latitude = String.format("%f", location.getLatitude());
					Longitude = String.format("%f", location.getLongitude());
					
					//获取定位成功后停止定位
					app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
					//停止定位
					app.mBMapMan.stop();
				}//end if
			}
		};
		//获得定位的API
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		//初始化定位
		app.mBMapMan.start();
		
		//联网时查询附近商铺
		if(app.isConnectInternet){
			// The request runs about one second later, so the search_result checked next comes
			// from an earlier request; on the first tick it is still false.
			mShDetailHandler.sleep(1000);
			
			// A notification is posted only when the latest completed request found a new shop and
			// a real id was received.
			if(search_result && shop_id != "null" && !shop_id.equals("null")){			
				//创建通知栏
				setNotifiy();   
			}
		}
		objHandler.postDelayed(mTasks, 1000);
	}
	};
	
	
	
	private ShDetailHandler mShDetailHandler=new ShDetailHandler();

	class ShDetailHandler extends Handler{
      
		public void handleMessage(Message gg) {
			try{ 
				HttpClient httpClient = new DefaultHttpClient();
				StringBuilder builder = new StringBuilder();
				//定义所要访问的URL
				 String urlString = "http://api.example/app/android/v2/sh_near_get1.php?Latitude="+Latitude+"&Longitude="+Longitude+"&distance="+distance;
				//打开网络连接
				HttpPost httppost = new HttpPost(urlString);
		 			
	   		 			
	   		 			HttpResponse httpResponse= httpClient.execute(httppost);
	   		 			HttpEntity httpEntity = httpResponse.getEntity();
	   		 			
	   		 			if (httpEntity != null){
	   		 				//获取信息
	   		 				InputStream instream= httpEntity.getContent();
	   		 				String result= RestClient.convertStreamToString(instream);
	   		 				// A body that equals "error" after spaces and newlines are removed
	   		 				// means no shop nearby, and the flag is cleared.
	   		 				if(result.replace(" ", "").replace("\n", "").equals("error")){
								search_result = false;
	   		 				}else{
	   		 					//再次请求并读取返回内容
	   				 			 HttpResponse response = httpClient.execute(httppost);
	   				             // The same POST is executed again, and this second response body
	   				             // is the one parsed.
	   				             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	   				             String line;
	   				             // Lines are joined without separators, which does not change how
	   				             // JSON is parsed.
	   				             while ((line = reader.readLine()) != null) {
	   				                 builder.append(line);
	   				             }
	   				          
	   				         //解析成JSON对象
	   		 			     JSONObject responseJSONObject = new JSONObject(builder.toString());
						     // Expects the keys id, shop_name and shop_addr; a missing key throws
						     // and is caught below.
						     shop_id = responseJSONObject.getString("id");
	   		 			     shop_name = responseJSONObject.getString("shop_name");
	   		 			     shop_addr = "地址："+responseJSONObject.getString("shop_addr");
						     //检测当前返回的ID和原始ID比较
						    
						     //重复的不进行显示
						     
						     if(shop_id1.equals("null") || shop_id1 == "null"){
						    	 shop_id1 = shop_id;
						    	 search_result = true;
						     }else{
						    	 // Successive ids 7, 7, 9 give search_result true, false, true, so
						    	 // only a change of shop is reported.
						    	 if(shop_id1.equals(shop_id)){
						    		 search_result = false;
						    	 }else{
						    		 shop_id1 = shop_id; 
						    		 search_result = true;
						    	 }
						     }	 		 			     
	   		 				}//end else
	   		 			}//end if
						}catch(Exception e){
							// On failure, search_result and the shop fields keep whatever values
							// they had before.
							e.printStackTrace();
						}
		 }
		/**
		 * Clears any pending what=0 message so that at most one search is queued at a time.
		 */
		public void sleep(long delayMillis) { 
	        this.removeMessages(0); 
	        sendMessageDelayed(obtainMessage(0), delayMillis); 
	     } 
	}
	
	///提示消息
	private void setNotifiy() {
		
		String ns = android.content.Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.icon;        // icon from resources
		CharSequence tickerText = "O2O生活提醒您有一条新消息...";              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		Context context = getApplicationContext();      // application Context
		CharSequence contentTitle = "欢迎光临："+shop_name;  // message title
		CharSequence contentText = shop_addr;      // message text
		
		Notification notification = new Notification(icon, tickerText, when);
		// CLEAR_TOP with SINGLE_TOP reuses an open ShDetail_Activity, and FLAG_UPDATE_CURRENT
		// replaces the extras of the existing pending intent, so a tap opens the most recently
		// found shop_id.
		Intent notificationIntent = new Intent(this,ShDetail_Activity.class);
		//创建意图消息
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("shop_id", shop_id);
		//创建等待启动的意图
        PendingIntent contentIntent=PendingIntent.getActivity(this,0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//提示声音
		notification.defaults|=Notification.DEFAULT_SOUND;;
        //对提示信息使用模式
        notification.flags=notification.FLAG_AUTO_CANCEL;

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
		
		
		// Because the id is fixed, each new notification replaces the previous one instead of
		// stacking.
		final int NOT_ID = 1;
		mNotificationManager.notify(NOT_ID, notification);    
	}
}
