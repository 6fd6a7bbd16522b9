/*
 * Shows a paged list of coupons near the user, fetched as JSON from a web service and filtered by
 * keyword and search radius. Every fetch is a delayed what-0 message to YhqListHandler, which
 * builds the query from the current keyword, distance, coordinates and startnum fields. getYhqList
 * turns the reply into maps in listItem, which ListViewAdapter renders. A new filter must clear
 * listItem, reset startnum to 0 and then schedule the fetch, so results start again from the first
 * page. Tapping a row opens YhqDetail_Activity with that coupon's yhq_id.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Near_Yhq_Activity extends Activity implements XListView.IXListViewListener{

	/**
	 * One bundle is shared by every row click; each click overwrites "yhq_id" before it is copied
	 * into the intent extras.
	 */
	Bundle bundle = new Bundle();
	String img_url;
	/**
	 * distance is metres as text or the literal "null" for the whole city, and is put into the
	 * query as is. Latitude and Longitude stay null until the first location fix, and string
	 * concatenation then sends the text "null".
	 */
	String keyword, distance, Latitude, Longitude, showdistance;
	Button btn_keyword;
	Button et_distance;  //优惠券搜索距离
	TextView et_keyword;
	TextView tvTitle;
	HttpPost httppost;
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * number is the page size sent as limitnum; startnum is the offset of the next page and is
	 * advanced by getYhqList.
	 */
	Integer number = 20;
	Integer startnum = 0;
	LocationListener mLocationListener = null;
	String[] distanceTxt = new String[] { "附近500米", "附近1000米", "附近3000米", "附近5000米", "全市区域"};
	
	ListViewAdapter adapter;
	private XListView mListView;
	private Handler mHandler;
	
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Created with the activity, so its messages run on the main thread, where handleMessage can
	 * touch views directly.
	 */
	private YhqListHandler mYhqListHandler = new YhqListHandler();
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearlist);
		
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);   //顶部标题
		tvTitle.setText(R.string.yhq_list);

		// Offline, only the connection message is shown: no list, listeners or location setup, so
		// mLocationListener stays null and onPause and onResume skip the map manager.
		if(!O2osh_userApp.isConnectInternet){
			 findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	
			 findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			 findViewById(R.id.loadingText).setVisibility(View.GONE);
			 findViewById(R.id.connText).setVisibility(View.VISIBLE);
		}else{
		 findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		  
		 listItem = new ArrayList<HashMap<String, String>>();
		 // The first page is requested one second later, after the list and adapter below are set
		 // up.
		 mYhqListHandler.sleep(1000);
		 distance = "null";  //默认搜索全市区域
		 
		 mListView = (XListView) findViewById(R.id.xListView);
		 adapter = new ListViewAdapter(this, listItem);
		 mListView.setAdapter(adapter);
		 // Pull-to-refresh is off and onRefresh does nothing; load-more is switched on or off by
		 // getYhqList from the size of each page.
		 mListView.setPullRefreshEnable(false);
		 mListView.setXListViewListener(this);
		 mHandler = new Handler();	
		 
		 btn_keyword = (Button) findViewById(R.id.btn_keyword);
		 btn_keyword.setText("输入优惠券名称");
		 btn_keyword.setOnClickListener(new View.OnClickListener() {  //当前位置搜索关键词按钮
			public void onClick(View v) {
				showKeywordDialog();
			}
	    });
	    
	    et_distance = (Button) findViewById(R.id.filter1);  //在Layout中有用到
	    et_distance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				 new AlertDialog.Builder(Near_Yhq_Activity.this)
			    .setTitle("请选择搜索范围")
			    .setItems(distanceTxt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of distanceTxt, e.g. the third entry gives
						// "3000" and the button label 附近3000米; the last gives "null".
						switch(which){
						    case 0:
						    	distance = "500";
						    	break;
						    case 1:
						    	distance = "1000";
						    	break;
						    case 2:
						    	distance = "3000";
						    	break;
						    case 3:
						    	distance = "5000";
						    	break;
						    case 4:
						    	distance = "null";
						    	break;
						}
						if(distance.equals("null")){
							et_distance.setText("全市区域");
						}else{
							et_distance.setText("附近"+distance+"米");
						}
						
						// Hides the no-result view and shows the loading view before the list is
						// emptied and refetched from offset 0.
						findViewById(R.id.no_result).setVisibility(View.GONE);
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

						listItem.clear();
						adapter.notifyDataSetChanged();
						startnum = 0;
						mYhqListHandler.sleep(1000);
					}
				 })
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				 }).show();
			}
		});	

		// The BMapManager lives on the application object, is created and initialised only once,
		// and is started on each create.
		O2osh_userApp app = (O2osh_userApp)this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new O2osh_userApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		
		// Only stores the last fix as text; String.format("%f") keeps six decimals, so 31.2304161
		// becomes "31.230416". It receives fixes only while registered in onResume.
		mLocationListener = new LocationListener(){   //定位监听器
			public void onLocationChanged(Location location) {   //按时间间隔获取
				if (location != null){					
					Latitude = String.format("%f", location.getLatitude());
					Longitude = String.format("%f", location.getLongitude());
				}
			}
		};	
		}
	}
	
	/**
	 * Inflates the keyword layout in a dialog. On confirm the typed text becomes the keyword and
	 * the button label, and the list resets. An empty entry gives an empty keyword, not null, so
	 * the request sends keyword= with no value instead of "null".
	 */
	public void showKeywordDialog() {   //获取条件
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);    
		View Vlogin = factory.inflate(R.layout.keyword, null );

		et_keyword = (EditText) Vlogin.findViewById(R.id.et_keyword);
		et_keyword.setHint("请输入优惠券名称");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   //进行弹框的创建
		builder.setView(Vlogin);
		builder.setTitle("查询条件：");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {   //添加确定按钮
			public void onClick(DialogInterface dialog, int which) { 
				keyword = et_keyword.getText().toString();
				btn_keyword.setText(keyword);
				
				findViewById(R.id.no_result).setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
									
				startnum = 0;
				listItem.clear();
				adapter.notifyDataSetChanged();
				mYhqListHandler.sleep(1000);
			}			
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   //添加取消按钮
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss() ;   //执行关闭对话框操作
		}});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	@Override
	protected void onPause() {	    
	    O2osh_userApp app = (O2osh_userApp)this.getApplication();
		// Location updates stop and the manager is stopped while the activity is hidden; onResume
		// registers the listener and starts it again.
		if(mLocationListener != null){  //离线打开时未初始化定位
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			app.mBMapMan.stop();
		}
	    super.onPause();
	}
	
	@Override
	protected void onResume() {	
	    O2osh_userApp app = (O2osh_userApp)this.getApplication();
		if(mLocationListener != null){  //离线打开时未初始化定位
			app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			app.mBMapMan.start();
		}
	    super.onResume();
	}
	
	@Override
	public void onRefresh() {			
	}
	
	@Override
	public void onLoadMore() {	
		   // After one second a fetch is scheduled for 1 ms later. The footer spinner stops at
		   // once, before that fetch runs. startnum was already advanced by the last parse, so
		   // this loads the next page.
		   mHandler.postDelayed(new Runnable() {

	           @Override
	            public void run() {
	        	   mYhqListHandler.sleep(1);
	        	   mListView.stopRefresh();
	        	   mListView.stopLoadMore();
	           }

	       }, 1000);
	}
	
	/**
	 * Holds the same list object the activity clears and fills, so every change must be followed
	 * by notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter{  //优惠券列表适配器
		Context context;
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;
		ImageLoader imageLoader; 
		
		public ListViewAdapter(Context context,ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			imageLoader=new ImageLoader(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, and loads the picture
		 * through ImageLoader from the "yhq_pic" URL.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {		
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.near_yhq_text, parent, false);
		
			HashMap<String, String> resultp = new HashMap<String, String>();
			resultp = data.get(position);
			TextView yhq_name = (TextView) itemView.findViewById(R.id.yhq_name);
			TextView yhq_expire_date = (TextView) itemView.findViewById(R.id.yhq_expire_date);
			TextView distance = (TextView) itemView.findViewById(R.id.distance);
			TextView shop_name = (TextView) itemView.findViewById(R.id.shop_name);
			
			ImageView yhq_pic = (ImageView) itemView.findViewById(R.id.yhq_pic);
						
			yhq_name.setText(resultp.get("yhq_name"));
			yhq_expire_date.setText(resultp.get("yhq_expire_date"));
			distance.setText(resultp.get("distance"));
			shop_name.setText(resultp.get("shop_name"));
			imageLoader.DisplayImage(resultp.get("yhq_pic"), yhq_pic);	
			// position is captured, and the map is read again when the row is clicked.
			itemView.setOnClickListener(new View.OnClickListener() {  //监听的是item里面所有的东西
				public void onClick(View v) {
					HashMap<String,String> resultp = new HashMap<String,String>();
	
					resultp = data.get(position);
					String yhq_id = resultp.get("yhq_id");
					bundle.putString("yhq_id", yhq_id);

					Intent i = new Intent(Near_Yhq_Activity.this,YhqDetail_Activity.class);
					i.putExtras(bundle);
					context.startActivity(i);  //打开优惠券详情
				}
			});
			return itemView;
		}
	}

	/**
	 * Each what-0 message sends one POST whose body and "json" header are an empty JSON object;
	 * the filters travel only in the query string.
	 */
	class YhqListHandler extends Handler {
		@Override
	public void handleMessage(Message msg) { //从消息列中获取消息
			try {
				JSONObject json = new JSONObject();
				HttpParams httpParameters = new BasicHttpParams();  //设置连接服务器时间和代理连接服务器时间
				HttpConnectionParams.setConnectionTimeout(httpParameters,TIMEOUT_MILLISEC);  //设置连接超时
				HttpConnectionParams.setSoTimeout(httpParameters,TIMEOUT_MILLISEC);  //设置socket超时
				HttpClient httpclient = new DefaultHttpClient(httpParameters);   //通过httpClient发送请求
				String sqlurl;
				// keyword stays null until the dialog is confirmed, and then the text "null" is
				// sent in its place.
				if(keyword!=null){
					sqlurl = "http://api.coupon-site.example/o2o_App/user_multi/android/phpWebservice_V2/yhq_near.php?keyword="+URLEncoder.encode(keyword, "UTF-8")
							+"&Latitude="+Latitude+"&Longitude="+Longitude+"&distance="+distance+"&startnum="+startnum+"&limitnum="+number;
					
					httppost = new HttpPost(sqlurl);  //实现传输数据，设置请求地址
				}else{
					sqlurl = "http://api.coupon-site.example/o2o_App/user_multi/android/phpWebservice_V2/yhq_near.php?keyword=null"
							+"&Latitude="+Latitude+"&Longitude="+Longitude+"&distance="+distance+"&startnum="+startnum+"&limitnum="+number;
					
					httppost = new HttpPost(sqlurl);  //实现传输数据，设置请求地址
				}
	
				      try {
						httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
						
						httppost.setHeader("json", json.toString());	
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						if(entity != null) {
							InputStream instream = entity.getContent();
							String result= RestClient.convertStreamToString(instream);  //解析输入流
							result=result.replace("\n", "");			
							
							// Any reply containing "error" anywhere counts as no results: the
							// no-result view replaces the loading view, and the list keeps what it
							// had.
							if(result.indexOf("error") >= 0){
								findViewById(R.id.no_result).setVisibility(View.VISIBLE);
								findViewById(android.R.id.empty).setVisibility(View.GONE);
							}else{
								findViewById(R.id.no_result).setVisibility(View.GONE);
							
								ResponseHandler<String> responseHandler = new BasicResponseHandler();  //获取响应内容
								// BasicResponseHandler returns the body as a string; it must be an
								// object with a "posts" array, or the exception ends in the
								// Throwable catch.
								String response_str = httpclient.execute(httppost, responseHandler);
								JSONObject json1 = new JSONObject(response_str);
	
								JSONArray jArray = json1.getJSONArray("posts");
								getYhqList(jArray);
								findViewById(android.R.id.empty).setVisibility(View.GONE);
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
							 findViewById(android.R.id.empty).setVisibility(View.VISIBLE);	
							 findViewById(R.id.emptyProgress).setVisibility(View.GONE);
							 findViewById(R.id.loadingText).setVisibility(View.GONE);
							 findViewById(R.id.connText).setVisibility(View.VISIBLE);
						e.printStackTrace();
					}   
			}catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		/**
		 * Removing pending what-0 messages first merges quick repeated triggers into a single
		 * fetch, timed from the last call.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
			}
		}

	/**
	 * Each array element holds a "post" string that is itself JSON text and is parsed a second
	 * time. Rows are appended, so callers clear listItem first when a new search starts.
	 */
	public void getYhqList(JSONArray jArray) {
		try{				
			for(int i=0;i<jArray.length();i++){
				HashMap<String,String> map = new HashMap<String,String>();
				
				String post = jArray.getJSONObject(i).getString("post");
				
				JSONObject jObject = new JSONObject(post);
				
				// An empty picture name gives a fixed placeholder image; otherwise the name is
				// appended to the coupon picture path.
				if(jObject.getString("yhq_small_pic").equals("")){
					img_url = "http://www.coupon-site.example/images/nopic.jpg";
				}else{
					img_url = "http://www.coupon-site.example/pics/yhq/"+jObject.getString("yhq_small_pic");
				}
	
				map.put("yhq_id", jObject.getString("id"));
				map.put("yhq_pic", img_url);
				map.put("yhq_name", jObject.getString("name"));
				map.put("yhq_expire_date", "有效期:"+jObject.getString("expire_date"));
				
				// The exact string "100000000" shows 未知. Above 6000 the value is divided by 1000
				// as an integer, so "7500" gives "7公里" and "4200" gives "4200米". Text that is not
				// a number throws, and the catch below drops the rest of the page without
				// refreshing the adapter.
				if(jObject.getString("distance").equals("100000000")){
					showdistance = "未知";
				}else if(Integer.parseInt(jObject.getString("distance"))>6000){
					showdistance = String.valueOf(Integer.parseInt(jObject.getString("distance"))/1000)+"公里";
				}else{
					showdistance = jObject.getString("distance") +"米";
				}	
				map.put("distance", "距离： "+showdistance);
				map.put("shop_name", "来自:"+jObject.getString("corp_name"));
				listItem.add(map);	
	        }
			// Advances by 20 whatever the number of rows received, which equals number's initial
			// value.
			startnum = startnum + 20;
			
			// A short page is taken as the last one, e.g. 13 rows against 20 turns load-more off.
			if(jArray.length() < number){  //最后一页
				 mListView.setPullLoadEnable(false);
			}else{
				 mListView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
		}catch(Exception e) {
			Log.e("log_tag", "Error parsing data "+e.toString());
		}
	} 
	
	/**
	 * A second back press within 2000 ms of the toast finishes the activity and ends the process
	 * with System.exit(0); any other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  //连按两次返回键退出
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
	    	   if((System.currentTimeMillis()-exitTime) > 2000){  
	    		   Toast.makeText(getApplicationContext(), "再按一次退出O2O生活", Toast.LENGTH_SHORT).show();                                
	    		   exitTime = System.currentTimeMillis();   
	    	   } else {
	    		   finish();
	    		   System.exit(0);
	    	   }
	    	   
	           return true;   
	       }
		   return super.onKeyDown(keyCode, event);
	}

}
