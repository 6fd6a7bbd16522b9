/*
 * Shows a paged list of entries for one shop and corp, fetched as JSON from a web service, and
 * links to the shop's other menu screens. onCreate reads shop_id and corp_id from the intent,
 * wires up the menu and the list, and schedules ZxListHandler. Its handleMessage posts to the
 * service with the current startnum and number, and getZxList appends the parsed rows to listItem
 * and advances startnum. Loading more from the list footer goes through onLoadMore, which
 * schedules the same handler again, so each page is appended to one growing list. The handler
 * switches the loading, no-result and connection views as each outcome arrives.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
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

public class Sh_Zx_Activity extends Activity implements XListView.IXListViewListener {
	TextView tvTitle;
	String get_shop_id,get_corp_id;
	TextView shopmenu_zx;
	SimpleAdapter listItemAdapter;
	ArrayList<HashMap<String,Object>> listItem;
	
	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds (10 s).
	 */
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Page size sent as limitnum; getZxList also compares the returned row count against it to
	 * decide whether another page may exist.
	 */
	Integer number=20;
	/**
	 * Offset of the next page to request; starts at 0 and is advanced only by getZxList after a
	 * page parses.
	 */
	Integer startnum=0;
	private XListView mListView;
	private Handler mHandler;
	private ZxListHandler mZxListHandler = new ZxListHandler();
	/**
	 * handleMessage ignores the message content and fetches the page at startnum, then hands the
	 * posts array to getZxList.
	 */
	class ZxListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
				// The JSON object stays empty and is sent as both body and header, while the shop,
				// corp and paging values travel in the query string.
				JSONObject json = new JSONObject();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						TIMEOUT_MILLISEC);
				HttpConnectionParams
						.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				// 自订接收参数．方法
				String sqlurl = "http://api.shop.example/o2o_App/user_multi/android/phpWebservice_V2/zxlist_dp.php"+"?" +
						"forsh_shop_id="+get_shop_id+"&"+
						"forsh_corp_id="+get_corp_id+"&"+
						"startnum="+startnum+"&"+
						"limitnum="+number;
				httppost = new HttpPost(sqlurl);

				try {
					httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
					httppost.setHeader("json", json.toString());

					// 处理http的Response并传送
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						InputStream instream = resEntity.getContent();
						String result = RestClient.convertStreamToString(
								instream).replace("\n", "");

						// Any occurrence of "error" in the response text counts as no match:
						// no_result is shown, the loading view stays, and listItem is left
						// unchanged.
						int st_pos = result.indexOf("error");
						if (st_pos >= 0) {
							//没有符合的资料
							findViewById(R.id.no_result)
							.setVisibility(View.VISIBLE);
							findViewById(android.R.id.empty).setVisibility(View.GONE);
						} else {
							//有符合的资料
							findViewById(R.id.no_result)
							.setVisibility(View.GONE);
							// The same POST is sent a second time and this second body is the one
							// parsed; BasicResponseHandler throws for a status of 300 or above,
							// which lands in the ClientProtocolException branch and is only
							// printed.
							ResponseHandler<String> responseHandler = new BasicResponseHandler();
							String result2 = httpclient.execute(httppost,
									responseHandler);
							// Expects an object whose "posts" array holds elements with a "post"
							// value, which getZxList parses again as its own JSON object.
							JSONArray jArray = new JSONObject(result2).getJSONArray("posts");
							getZxList(jArray);
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Any I/O failure (offline, server unreachable, timeout) ends the loading with
					// the connection message.
					findViewById(android.R.id.empty).setVisibility(
							View.VISIBLE);
					findViewById(R.id.emptyProgress).setVisibility(
							View.GONE);
					findViewById(R.id.loadingText).setVisibility(
							View.GONE);
					findViewById(R.id.connText).setVisibility(
							View.VISIBLE);
					e.printStackTrace();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Cancels any pending message 0 before posting a new one, so repeated calls within the
		 * delay collapse into a single fetch.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	HttpPost httppost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = new Bundle();

		// The extras must be present and carry both ids, because they are read without a null
		// check; the menu tabs below pass them on the same way.
		bundle = this.getIntent().getExtras();

		get_shop_id = bundle.getString("shop_id");
		get_corp_id = bundle.getString("corp_id");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shzx);
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.zx_list);

		// When offline, only the connection message is shown: the menu, list and handlers are not
		// set up, so no fetch is scheduled and the back button has no listener.
		if (!O2osh_userApp.isConnectInternet) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {
			// Marks this screen's tab as the selected one.
			shopmenu_zx = (TextView) findViewById(R.id.shopmenu_zx);
			shopmenu_zx.setBackgroundResource(R.drawable.selector_checkin_button);
			shopmenu_zx.setTextColor(Color.WHITE);
			Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 当点击了返回按钮．方法
					Sh_Zx_Activity.this.finish(); // 返回原来的Activity
				};
			});
			
			// Each tab opens its screen with the same shop and corp ids and then finishes this
			// one, so tabs replace each other instead of stacking.
			TextView shopmenu_xq  = (TextView) findViewById(R.id.shopmenu_xq);
			shopmenu_xq.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", get_shop_id);
					bundle.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Zx_Activity.this,
							ShDetail_Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					Sh_Zx_Activity.this.finish();
				};
			});
			TextView shopmenu_yhq  = (TextView) findViewById(R.id.shopmenu_yhq);
			shopmenu_yhq.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", get_shop_id);
					bundle.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Zx_Activity.this,
							Sh_Yhq_Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					Sh_Zx_Activity.this.finish();
				};
			});
			TextView shopmenu_cp  = (TextView) findViewById(R.id.shopmenu_cp);
			shopmenu_cp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", get_shop_id);
					bundle.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Zx_Activity.this,
							Sh_Cp_Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					Sh_Zx_Activity.this.finish();
				};
			});
			// Tapping the current tab restarts this screen, which loads again from startnum 0.
			TextView shopmenu_zx  = (TextView) findViewById(R.id.shopmenu_zx);
			shopmenu_zx.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", get_shop_id);
					bundle.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Zx_Activity.this,
							Sh_Zx_Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					Sh_Zx_Activity.this.finish();
				};
			});
			TextView shopmenu_tp  = (TextView) findViewById(R.id.shopmenu_tp);
			shopmenu_tp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", get_shop_id);
					bundle.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Zx_Activity.this,
							Sh_Tp_Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					Sh_Zx_Activity.this.finish();
				};
			});
			
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			listItem = new ArrayList<HashMap<String, Object>>();	
			

			// The delayed message runs on the same looper only after onCreate returns, so
			// mListView and the adapter built below already exist when the handler first uses
			// them.
			mZxListHandler.sleep(1000);				
			
			mListView = (XListView) findViewById(R.id.xListView);	

			//生成适配器的Item和动态数组对应的元素
			listItemAdapter = new SimpleAdapter(this,listItem,//数据源
			            R.layout.zx_list_text,//ListItem的XML实现
			            //动态数组与ListItem对应的子项
			            new String[] {"zx_id","zx_title","zx_inputdate"}, 
			            //ListItem的XML文件里面对应的子项ID
			            new int[] {R.id.zx_id,R.id.zx_title,R.id.zx_inputdate}
			);
			//添加并且显示
			mListView.setAdapter(listItemAdapter);
			// Pull-to-refresh is off because onRefresh does nothing; only load-more at the bottom
			// fetches further pages.
			mListView.setPullRefreshEnable(false);
			mListView.setOnItemClickListener(new OnItemClickListener(){
				  public void onItemClick(AdapterView<?> parent, View view, int location, long id){ 
					  ListView listView=(ListView)parent;
					  @SuppressWarnings("unchecked")
					  HashMap<String,String> map=(HashMap<String,String>)listView.getItemAtPosition(location);
					  Bundle bundle = new Bundle();
					  String zxid = map.get("zx_id");
					  bundle.putString("zxid", zxid);
					  Intent intent = new Intent(Sh_Zx_Activity.this,ZxDetail_Activity.class);
					  intent.putExtras(bundle);
					  startActivity(intent);
				   }
			  });
			// Routes footer load-more events to onLoadMore.
			mListView.setXListViewListener(this);

			mHandler = new Handler();			
		}
	}
	

	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// After 1 s this schedules the next fetch 1 ms later and closes both indicators at once,
		// so they close before the new rows arrive.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mZxListHandler.sleep(1);	
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
		
	}

	/**
	 * Copies id, title and input_date of each post into a row map whose keys match the adapter's
	 * column names. A parse failure stops the loop: rows added before it remain, but startnum is
	 * not advanced and the adapter is not notified.
	 */
	public void getZxList(JSONArray Jarray) {
		try {
			// 获取值
			for (int i = 0; i < Jarray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String Post = Jarray.getJSONObject(i).getString("post");
				JSONObject json_data = new JSONObject(Post);
				map.put("zx_id", json_data.getString("id"));
				map.put("zx_title", json_data.getString("title"));
				map.put("zx_inputdate", json_data.getString("input_date"));
				listItem.add(map);				
			}
				// Example: the first page asks from 0 and, after parsing, startnum becomes 20, so
				// the next request starts at 20; the step of 20 matches number's initial value.
				startnum=startnum+20;
			// A short page, say 7 rows against 20, means the end was reached and the load-more
			// footer is turned off. A full page of 20 keeps it on, so one more load returns the
			// remainder or nothing.
			if (Jarray.length()<number) {
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
			listItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}
}
