/*
 * Shows a paged list of coupons for one shop, identified by the shop_id and corp_id extras of the
 * launching intent. A row of menu tabs each starts a sibling screen with the same two ids and
 * finishes this one. When the app flag says the network is up, YhqListHandler fetches each page:
 * sleep queues a message, handleMessage runs an HTTP POST with the paging offset and size, and
 * getYhqList turns the returned posts into adapter rows. startnum and number are paging state
 * shared by the request and the parser. onLoadMore queues the next fetch one second after the list
 * asks for more.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavetia.o2osh_user.Function.GetHttpImage;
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

public class Sh_Yhq_Activity extends Activity implements XListView.IXListViewListener {

	HttpPost httppost;
	/**
	 * Used as both the connect timeout and the socket read timeout of every request made in
	 * handleMessage.
	 */
	int TIMEOUT_MILLISEC = 10000;// = 10 秒

	TextView tvTitle;
	TextView shopmenu_yhq;
	String get_shop_id, get_corp_id, img_url;

	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	private XListView mListView;
	private Handler mHandler;

	// 数据编号
	Integer number = 20;
	/**
	 * Offset of the next page, sent as startnum, while number is sent as limitnum; getYhqList
	 * advances it after each page it parses.
	 */
	Integer startnum = 0;

	/**
	 * Built together with the activity, so its messages are handled on the looper of the thread
	 * that created the activity.
	 */
	private YhqListHandler mYhqListHandler = new YhqListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = new Bundle();
		// The launching intent must carry extras; both ids go into the request URL and are passed
		// on to every tab's screen.
		b = getIntent().getExtras();
		get_shop_id = b.getString("shop_id");
		get_corp_id = b.getString("corp_id");

		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shyhq);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.yhq_list);

		// In the offline branch only the offline panel is shown: no listeners are set, no fetch is
		// queued, and mListView and mHandler stay null.
		if (!O2osh_userApp.isConnectInternet) {
			this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			this.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			this.findViewById(R.id.loadingText).setVisibility(View.GONE);
			this.findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {

			shopmenu_yhq = (TextView) findViewById(R.id.shopmenu_yhq);
			shopmenu_yhq
					.setBackgroundResource(R.drawable.selector_checkin_button);
			// 0xffffffff is opaque white in ARGB, marking this tab as the current one.
			shopmenu_yhq.setTextColor(0xffffffff);

			Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			TextView shopmenu_xq = (TextView) findViewById(R.id.shopmenu_xq);
			shopmenu_xq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("shop_id", get_shop_id);
					b.putString("corp_id", get_corp_id);

					Intent i = new Intent(Sh_Yhq_Activity.this,
							ShDetail_Activity.class);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
			});

			// This tab starts a new instance of this same screen, so paging restarts from offset 0
			// there.
			TextView shopmenu_yhq = (TextView) findViewById(R.id.shopmenu_yhq);
			shopmenu_yhq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("shop_id", get_shop_id);
					b.putString("corp_id", get_corp_id);

					Intent i = new Intent(Sh_Yhq_Activity.this,
							Sh_Yhq_Activity.class);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
			});
			TextView shopmenu_cp = (TextView) findViewById(R.id.shopmenu_cp);
			shopmenu_cp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("shop_id", get_shop_id);
					b.putString("corp_id", get_corp_id);

					Intent i = new Intent(Sh_Yhq_Activity.this,
							Sh_Cp_Activity.class);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
			});

			TextView shopmenu_zx = (TextView) findViewById(R.id.shopmenu_zx);
			shopmenu_zx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("shop_id", get_shop_id);
					b.putString("corp_id", get_corp_id);

					Intent i = new Intent(Sh_Yhq_Activity.this,
							Sh_Zx_Activity.class);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
			});

			TextView shopmenu_tp = (TextView) findViewById(R.id.shopmenu_tp);
			shopmenu_tp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("shop_id", get_shop_id);
					b.putString("corp_id", get_corp_id);

					Intent i = new Intent(Sh_Yhq_Activity.this,
							Sh_Tp_Activity.class);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
			});

			// ****************优惠券列表****************//
			this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

			listItem = new ArrayList<HashMap<String, Object>>();
			// The first fetch is only queued here; it runs after onCreate returns, so mListView
			// and listItemAdapter set below already exist when getYhqList uses them.
			mYhqListHandler.sleep(1000);

			mListView = (XListView) findViewById(R.id.xListView);

			listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.yhqlist_text, new String[] { "yhq_pic",
							"yhq_name", "yhq_expire_date", "yhq_sydes",
							"shop_name" }, new int[] { R.id.yhq_pic,
							R.id.yhq_name, R.id.yhq_expire_date,
							R.id.yhq_sydes, R.id.shop_name });
			// 判断是否为bitmap
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean bindSuccess = false;
					// Returning false for text fields lets SimpleAdapter fall back to its own
					// binding, so only Bitmap values in ImageViews are handled here.
					if ((view instanceof ImageView) & (data instanceof Bitmap)) {
						ImageView iv = (ImageView) view;
						Bitmap bmpPlay = (Bitmap) data;
						iv.setImageBitmap(bmpPlay);
						bindSuccess = true;
					}
					return bindSuccess;
				}
			});

			// 添加并且显示
			mListView.setAdapter(listItemAdapter);

			// 关闭下拉刷新
			mListView.setPullRefreshEnable(false);

			// 点击事件
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int location, long id) {
							ListView listView = (ListView) parent;
							// Rows hold Object values, but yhq_id was stored as a String, so
							// reading it through this cast works.
							HashMap<String, String> map = (HashMap<String, String>) listView
									.getItemAtPosition(location);

							Bundle b = new Bundle();
							String yhq_id = map.get("yhq_id");
							b.putString("yhq_id", yhq_id);

							Intent i = new Intent(Sh_Yhq_Activity.this,
									YhqDetail_Activity.class);
							i.putExtras(b);
							startActivity(i);
						}
					});

			// 下拉刷新和加载更多的回调接口
			mListView.setXListViewListener(this);

			// Used only by onLoadMore to delay the next fetch.
			mHandler = new Handler();

		} // end 判断网络

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After one second, sleep(1) queues the fetch of the page at the current startnum, and the
		// list's refresh and load-more states are reset at once, before that fetch runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mYhqListHandler.sleep(1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}

	class YhqListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {

				String sqlurl;
				JSONObject json = new JSONObject();
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);

				// Paging travels in the query string; the POST body and the json header both carry
				// an empty JSON object, "{}".
				sqlurl = "http://api.shop.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_yhqList.php?forsh_shop_id="
						+ get_shop_id
						+ "&forsh_corp_id="
						+ get_corp_id
						+ "&startnum=" + startnum + "&limitnum=" + number;

				httppost = new HttpPost(sqlurl);

				try {
					// json to org.apache.http.entity.ByteArrayEntity
					httppost.setEntity(new ByteArrayEntity(json.toString()
							.getBytes("UTF8")));
					httppost.setHeader("json", json.toString());

					// Execute POST request to the given URL
					HttpResponse httpResponse = httpclient.execute(httppost);

					// receive response as inputStream
					HttpEntity entity = httpResponse.getEntity();

					if (entity != null) {
						// get content
						InputStream is = entity.getContent();
						// 转成String型判断有无error
						String string = RestClient.convertStreamToString(is);
						// 去掉所有 "\n"
						String addStr = string.replace("\n", "");
						// Any occurrence of "error" in the body, after newlines are removed, is
						// treated as no coupons and shows the no_result panel.
						int resultnull = addStr.indexOf("error");
						// yhq list
						if (resultnull >= 0) {
							findViewById(R.id.no_result).setVisibility(
									View.VISIBLE);
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.no_result).setVisibility(
									View.GONE);

							ResponseHandler<String> responseHandler = new BasicResponseHandler();
							// The list is parsed from a second execution of the same POST;
							// BasicResponseHandler returns the body as a string and throws
							// HttpResponseException, a ClientProtocolException, for status 300 or
							// above, which the catch below only prints.
							String response = httpclient.execute(httppost,
									responseHandler);

							// node名为posts的object取出
							JSONObject sobj = new JSONObject(response);

							// Expected shape is {"posts":[{"post":"<json text>"}, ...]}, with each
							// post being JSON text that getYhqList parses again.
							JSONArray jArray = sobj.getJSONArray("posts");

							getYhqList(jArray);

							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						}
					} // entity!=null
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Any I/O failure (offline, server unreachable, timeout) ends the loading with
					// the offline panel.
					findViewById(android.R.id.empty).setVisibility(
							View.VISIBLE);
					findViewById(R.id.emptyProgress).setVisibility(
							View.GONE);
					findViewById(R.id.loadingText).setVisibility(View.GONE);
					findViewById(R.id.connText).setVisibility(View.VISIBLE);
					e.printStackTrace();
				}

			} catch (Throwable t) {
				// JSON errors and anything else thrown end here with only a printed trace, leaving
				// the list and the loading panel as they were.
				t.printStackTrace();
			}
		}

		/**
		 * removeMessages(0) drops a fetch already pending, so calls made within the delay collapse
		 * into one; what 0 is the only message this handler uses.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Appends one row per element to listItem, the list that backs the adapter, downloading each
	 * row's image inside the loop before the row is added.
	 */
	public void getYhqList(JSONArray jArray) {
		try {

			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject sobj = jArray.getJSONObject(i);
				String s = sobj.getString("post");
				JSONObject jObject = new JSONObject(s);

				// An empty yhq_pic selects the fixed placeholder image URL instead of the fname
				// query.
				if (jObject.getString("yhq_pic").equals("")) {
					img_url = "http://www.shop.example/images/nopic.jpg";
				} else {
					img_url = "http://www.shop.example/getImage.php?type=1&fname="
							+ jObject.getString("yhq_pic");
				}

				Bitmap pic = GetHttpImage.getHttpBitmap(img_url);

				map.put("yhq_id", jObject.getString("id"));
				map.put("yhq_pic", pic);
				map.put("yhq_name", jObject.getString("name"));
				map.put("yhq_expire_date",
						"有效期:" + jObject.getString("expire_date"));
				map.put("yhq_sydes", "剩余数量:" + jObject.getString("znum"));
				map.put("shop_name", "来自:" + jObject.getString("corp_name"));
				listItem.add(map);
			}
			// Advances by a fixed 20 rather than number; the two agree while number is 20, giving
			// offsets 0, 20, 40 for pages one to three.
			startnum += 20;

			// 没有下一页
			if (jArray.length() < number) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}

			// 导出列表值
			listItemAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// A bad row stops the loop: rows added before it stay in listItem, but startnum is not
			// advanced and the adapter is not notified.
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

}
