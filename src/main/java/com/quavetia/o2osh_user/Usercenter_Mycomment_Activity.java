/*
 * Lists the member's own comments in pages of twenty inside an XListView. When the app reports a
 * connection, onCreate builds a SimpleAdapter over listItem and schedules the first fetch through
 * MycommentHandler. Tapping the footer calls onLoadMore, which schedules the next page the same
 * way. The handler sends member_id, startnum and number as query values. getCommentList appends
 * the returned rows, advances startnum and decides whether the footer stays. Tapping a row opens
 * ShDetail_Activity with that row's shop_id.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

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

/** 我的点评: the comments the member wrote, newest first; a row opens its shop. */
public class Usercenter_Mycomment_Activity extends Activity implements XListView.IXListViewListener {
	TextView tvTitle;
	/**
	 * Used as both the connect timeout and the read timeout of each request.
	 */
	int TIMEOUT_MILLISEC = 10000; //10秒
	/**
	 * Rows backing the adapter. Each map holds shop_id, shop_name, comment_content and
	 * comment_input_date. The list is only created on the online path.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	String member_id;
	/**
	 * Page size. It is sent as limitnum and compared with the returned row count to decide whether
	 * another page may exist.
	 */
	Integer number = 20;
	/**
	 * Offset of the next page, sent as startnum. It grows by 20 after each page that parses.
	 */
	Integer startnum = 0;
	private XListView mListView;
	/**
	 * Created along with the activity on the main thread, so its messages run there and may update
	 * views directly.
	 */
	private MycommentHandler mMycommentHandler = new MycommentHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_mycomment);
		// The launching intent must carry extras with member_id, which goes into every request.
		member_id = getIntent().getExtras().getString("member_id");

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.usercenter_wddp);
		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The empty view shows at first. Offline it switches to the connection text; online it
		// stays until the first response hides it.
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		//是否有网络连接
		if (O2osh_userApp.isConnectInternet == false) {
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {
			listItem = new ArrayList<HashMap<String, Object>>();
			mListView = (XListView) findViewById(R.id.xListView);
			// Binds three keys of each row map to the three TextViews of the row layout. shop_id
			// is not shown and is only read on click.
			listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.usercenter_mycomment_text,
					new String[] {"shop_name", "comment_content", "comment_input_date"},
					new int[] {R.id.shop_name, R.id.comment_content, R.id.comment_inputdate});
			mListView.setAdapter(listItemAdapter);
			mListView.setPullRefreshEnable(false);//禁止下拉刷新
			mListView.setXListViewListener(this);
			//点击进入点评的商户
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The parent's getItemAtPosition allows for the header row XListView adds, so
					// position needs no manual offset here.
					HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", (String) itemMap.get("shop_id"));
					Intent i = new Intent(Usercenter_Mycomment_Activity.this, ShDetail_Activity.class);
					i.putExtras(bundle);
					startActivity(i);
				}
			});
			// sleep cancels any fetch still waiting before queuing this one, so calls within the
			// same second collapse into one request.
			mMycommentHandler.sleep(1000);
		}
	}

	//刷新
	public void onRefresh() {
	}

	//加载
	public void onLoadMore() {
		// XListView calls this when its footer is tapped. It fetches the page at the current
		// startnum after one second.
		mMycommentHandler.sleep(1000);
	}

	/**
	 * Each array element carries a post string that is itself JSON, so it is parsed a second time.
	 * After the loop, startnum grows by 20, matching number. The footer stays only when a full
	 * page came back: 20 rows keep it and 7 rows hide it. stopLoadMore then resets the footer
	 * spinner. On a parse error the exception is logged, and startnum, the footer and the adapter
	 * notification are all skipped.
	 */
	public void getCommentList(JSONArray jArray) {
		try {
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jObject = new JSONObject(jArray.getJSONObject(i).getString("post"));
				map.put("shop_id", jObject.getString("shop_id"));
				map.put("shop_name", jObject.getString("shop_name"));
				map.put("comment_content", jObject.getString("content"));
				map.put("comment_input_date", "时间：" + jObject.getString("input_date"));
				listItem.add(map);
			}
			//页码
			startnum = startnum + 20;
			mListView.setPullLoadEnable(jArray.length() >= number);
			mListView.stopLoadMore();
			listItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

	/**
	 * Runs one page fetch for each message. sleep is the only way the activity queues one.
	 */
	class MycommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				// The paging values travel in the query string. The posted body is an empty JSON
				// object, which is also copied into a json header.
				String sqlurl = "http://app.shop.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/usercenter/o2osh_mycomment.php"
						+ "?member_id=" + member_id
						+ "&startnum=" + startnum
						+ "&limitnum=" + number;
				HttpPost httppost = new HttpPost(sqlurl);
				httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				httppost.setHeader("json", json.toString());
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = RestClient.convertStreamToString(instream);
					// Line breaks are stripped so that a bare error reply compares equal to
					// "error".
					result = result.replace("\n", "");
					// 没有点评时返回error
					if (result.equals("error")) {
						findViewById(R.id.no_result).setVisibility(View.VISIBLE);
					} else {
						getCommentList(new JSONObject(result).getJSONArray("posts"));
					}
					// Hidden after either outcome, but not when the entity is null or the request
					// throws.
					findViewById(android.R.id.empty).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void sleep(long delayMillis) {
			// Removing what-0 messages first keeps at most one fetch queued at a time.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
