/*
 * Shows a paged list of news items from a web service, filtered by one of four category tabs. Tab
 * clicks, pull-to-refresh and load-more each set shared state (zxtype, optype, first_id, last_id)
 * and then post a message to ZxListHandler. The handler builds the request URL from that state,
 * posts it and passes the returned "posts" array to getZxList. getZxList appends older items or
 * puts newer ones on top, and moves the id bounds that the next request sends. Tapping a row opens
 * ZxDetail_Activity with that row's id.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class ZxList_Activity extends Activity implements XListView.IXListViewListener {

	TextView tvTitle;
	private XListView mListView;
	private Handler mHandler;
	HttpPost httppost;
	Bundle bundle = new Bundle();
	String zxid;
	TextView sort_all, sort_zx, sort_gg, sort_hd;
	String zxtype;// 栏目
	/**
	 * 1 asks for items newer than first_id and 2 for items older than last_id. Both the handler
	 * and getZxList read it, so it must be set before the load message is posted.
	 */
	Integer optype = 2;// 操作类型
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	int TIMEOUT_MILLISEC = 10000; // = 10秒
	/**
	 * Sent as limitnum, and also the threshold in getZxList for turning off load-more.
	 */
	Integer number = 20;// 读取条数
	/**
	 * first_id and last_id bound what the list holds. The value 0 means nothing has been loaded
	 * for the current category yet.
	 */
	Integer first_id = 0; // 第一条ID
	Integer last_id = 0; // 当前最后一条信息ID
	Boolean adapter_tag = true;

	// 点击按钮响应事件,实现切换栏目功能
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Hides the no-result view, shows the loading view and empties the list, so the new
			// category starts from a blank screen.
			findViewById(R.id.no_result).setVisibility(View.GONE);
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			listItem.clear();// 清空显示列表
			listItemAdapter.notifyDataSetChanged();

			// Each tab resets both ids to 0 and optype to 2, so the next request sends sendid=0.
			// It then highlights only the tapped tab and schedules the load one second later.
			switch (v.getId()) {
			case R.id.sort_all:
				zxtype = "0";// 所有资讯
				first_id = 0; // 第一条ID
				last_id = 0; // 当前最后一条信息ID
				optype = 2;// 获取更老数据
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				sort_all.setBackgroundResource(R.drawable.selector_checkin_button);
				sort_all.setTextColor(Color.WHITE);
				sort_zx.setBackgroundColor(Color.TRANSPARENT);
				sort_zx.setTextColor(Color.BLACK);
				sort_gg.setBackgroundColor(Color.TRANSPARENT);
				sort_gg.setTextColor(Color.BLACK);
				sort_hd.setBackgroundColor(Color.TRANSPARENT);
				sort_hd.setTextColor(Color.BLACK);
				mZxListHandler.sleep(1000);// 读取
				break;
			case R.id.sort_zx:
				zxtype = "1";// 资讯
				first_id = 0; // 第一条ID
				last_id = 0; // 当前最后一条信息ID
				optype = 2;// 获取更老数据
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				sort_zx.setBackgroundResource(R.drawable.selector_checkin_button);
				sort_zx.setTextColor(Color.WHITE);
				sort_all.setBackgroundColor(Color.TRANSPARENT);
				sort_all.setTextColor(Color.BLACK);
				sort_gg.setBackgroundColor(Color.TRANSPARENT);
				sort_gg.setTextColor(Color.BLACK);
				sort_hd.setBackgroundColor(Color.TRANSPARENT);
				sort_hd.setTextColor(Color.BLACK);
				mZxListHandler.sleep(1000);// 读取
				break;
			case R.id.sort_gg:
				zxtype = "2";// 公告
				first_id = 0; // 第一条ID
				last_id = 0; // 当前最后一条信息ID
				optype = 2;// 获取更老数据
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				sort_gg.setBackgroundResource(R.drawable.selector_checkin_button);
				sort_gg.setTextColor(Color.WHITE);
				sort_all.setBackgroundColor(Color.TRANSPARENT);
				sort_all.setTextColor(Color.BLACK);
				sort_zx.setBackgroundColor(Color.TRANSPARENT);
				sort_zx.setTextColor(Color.BLACK);
				sort_hd.setBackgroundColor(Color.TRANSPARENT);
				sort_hd.setTextColor(Color.BLACK);
				mZxListHandler.sleep(1000);// 读取
				break;
			case R.id.sort_hd:
				zxtype = "3";// 活动
				first_id = 0; // 第一条ID
				last_id = 0; // 当前最后一条信息ID
				optype = 2;// 获取更老数据
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				sort_hd.setBackgroundResource(R.drawable.selector_checkin_button);
				sort_hd.setTextColor(Color.WHITE);
				sort_all.setBackgroundColor(Color.TRANSPARENT);
				sort_all.setTextColor(Color.BLACK);
				sort_gg.setBackgroundColor(Color.TRANSPARENT);
				sort_gg.setTextColor(Color.BLACK);
				sort_zx.setBackgroundColor(Color.TRANSPARENT);
				sort_zx.setTextColor(Color.BLACK);
				mZxListHandler.sleep(1000);// 读取
				break;
			default:
				break;
			}

		}
	};

	// 使用Handler读取网络响应,并显示信息
	private ZxListHandler mZxListHandler = new ZxListHandler();

	/**
	 * Runs on the looper of the thread that created it, the one that also builds the activity's
	 * views, so handleMessage can change views directly.
	 */
	class ZxListHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			try {
				JSONObject json = new JSONObject();

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);

				// The id sent depends on direction. Example: with ids 120 down to 101 shown,
				// first_id is 120 and last_id is 101. A load-more then sends
				// optype=2&limitnum=20&sendid=101.
				int sendid;
				if (optype == 1) {
					sendid = first_id;// 最新资讯传入列表第一条ID号
				} else {
					sendid = last_id;// 更多资讯传入列表显示的最后一条ID号
				}

				String url = "http://service.example/app/user_multi/android/phpWebservice_V2/zxlist.php"
						+ "?catalog="
						+ zxtype
						+ "&optype="
						+ optype
						+ "&limitnum="
						+ number + "&sendid=" + sendid;
				httppost = new HttpPost(url);

				try {
					// The body is the empty JSON object encoded as UTF-8 and is also copied into a
					// header named json. The real parameters travel in the query string.
					ByteArrayEntity entity = new ByteArrayEntity(json.toString()
							.getBytes("UTF8"));
					httppost.setEntity(entity);
					httppost.setHeader("json", json.toString());

					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity1 = response.getEntity();

					if (entity1 != null) {
						// instream是网络传来的字符串信息，是可显示的有用信息
						InputStream instream = entity1.getContent();
						String result = RestClient.convertStreamToString(
								instream).replace("\n", "");
						// A response containing "error" anywhere counts as no data. no_result
						// appears only while first_id is 0, so a list that already has items is
						// left as it is.
						if (result.indexOf("error") >= 0) {
							if (first_id == 0) {
								findViewById(R.id.no_result).setVisibility(
										View.VISIBLE);
							}
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.no_result).setVisibility(
									View.GONE);
							// The request is executed a second time and this second body is the
							// one parsed. The first response is used only for the error check.
							ResponseHandler<String> responseHandler = new BasicResponseHandler();
							final String response1 = httpclient.execute(
									httppost, responseHandler);
							JSONObject json1 = new JSONObject(response1);
							JSONArray jArray1 = json1.getJSONArray("posts");
							getZxList(jArray1);
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// 网络连接状态
						findViewById(android.R.id.empty).setVisibility(
								View.VISIBLE);
						// On a network failure the empty view stays, but its spinner and loading
						// text give way to the connection message.
						findViewById(R.id.emptyProgress).setVisibility(
								View.GONE);
						findViewById(R.id.loadingText).setVisibility(View.GONE);
						findViewById(R.id.connText).setVisibility(
								View.VISIBLE);

					e.printStackTrace();
				}

			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				// 协议或解析错误时仍在加载：改为显示没有结果，不再一直显示正在加载
				if (findViewById(android.R.id.empty).getVisibility() == View.VISIBLE
						&& findViewById(R.id.emptyProgress).getVisibility() == View.VISIBLE) {
					// If the spinner is still showing here, nothing was parsed (protocol error,
					// bad JSON or a null entity), so no_result replaces endless loading. After an
					// IOException the spinner is already hidden, so the connection message stays.
					findViewById(R.id.no_result).setVisibility(View.VISIBLE);
					findViewById(android.R.id.empty).setVisibility(View.GONE);
				}
			}

		}

		/**
		 * Drops any pending message 0 before queuing a new one, so several triggers within the
		 * delay become a single request.
		 */
		public void sleep(final long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	// 两秒内连续按两次返回键退出程序
	private long exitTime = 0;

	/**
	 * When offline, only the connection message is shown; the tabs, list, listener and mHandler
	 * are never set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zx_list);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.zx_list);

		if (O2osh_userApp.isConnectInternet == false) {
			findViewById(android.R.id.empty).setVisibility(
					View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(
					View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(
					View.VISIBLE);
		} else {

			sort_all = (TextView) findViewById(R.id.sort_all);
			sort_zx = (TextView) findViewById(R.id.sort_zx);
			sort_gg = (TextView) findViewById(R.id.sort_gg);
			sort_hd = (TextView) findViewById(R.id.sort_hd);
			sort_all.setOnClickListener(onClickListener);
			sort_zx.setOnClickListener(onClickListener);
			sort_gg.setOnClickListener(onClickListener);
			sort_hd.setOnClickListener(onClickListener);

			zxtype = "0";// 初始进入时是0，所有资讯
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			sort_all.setBackgroundResource(R.drawable.selector_checkin_button);
			sort_all.setTextColor(Color.WHITE);
			sort_zx.setBackgroundColor(Color.TRANSPARENT);
			sort_zx.setTextColor(Color.BLACK);
			sort_gg.setBackgroundColor(Color.TRANSPARENT);
			sort_gg.setTextColor(Color.BLACK);
			sort_hd.setBackgroundColor(Color.TRANSPARENT);
			sort_hd.setTextColor(Color.BLACK);

			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

			// 用来创建ListView数据源
			listItem = new ArrayList<HashMap<String, Object>>();
			// The load is queued before the adapter exists. It cannot run until onCreate returns
			// on this thread, and by then listItemAdapter is assigned.
			mZxListHandler.sleep(1000);

			// 生成适配器的Item和动态数组对应的元素
			mListView = (XListView) findViewById(R.id.xListView);
			listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.zx_list_text, new String[] { "zx_id",
							"zx_title", "zx_inputdate" }, new int[] {
							R.id.zx_id, R.id.zx_title, R.id.zx_inputdate });

			// 添加并且显示
			mListView.setAdapter(listItemAdapter);
			// 为列表添加点击事件
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int location, long id) {
					ListView listView = (ListView) parent;
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) listView
							.getItemAtPosition(location);
					// bundle is a field reused for every tap; each tap overwrites its "zxid" key
					// before the detail screen starts.
					zxid = map.get("zx_id");
					bundle.putString("zxid", zxid);// 将value设置到bundle

					// 传递参数跳转新界面
					Intent i = new Intent(ZxList_Activity.this,
							ZxDetail_Activity.class);
					i.putExtras(bundle);
					startActivity(i);
				}
			});
			mListView.setXListViewListener(this);

			mHandler = new Handler();
		}
	}

	// 获取最新的数据
	public void onRefresh() {
		// After one second this sets optype to 1 and queues the load. onLoad then stops the header
		// straight away, before the load has run, and stamps the time.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				optype = 1; // 最新资讯
				mZxListHandler.sleep(1);// 读取
				onLoad();
			}
		}, 1000);
	}

	// 加载更多数据，在滚动到最后一页触发此方法
	public void onLoadMore() {
		// Same pattern for older items: optype becomes 2, and both indicators stop as soon as the
		// load is queued.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				optype = 2;// 更多资讯
				mZxListHandler.sleep(1);// 读取
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);

	}

	// 停止刷新并显示刷新时间
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The pattern gives year, month and day, then the hour in 24-hour form and minutes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		// 设置日期格式
		String date = format.format(new Date());
		// new Date()为获取当前系统时间，也可使用当前时间戳
		mListView.setRefreshTime(date);
	}

	// 解析服务器返回的资讯列表
	public void getZxList(JSONArray jArray) {
		try {

			// 判断获取条数,是否显示 加载更多 按钮
			for (int i = 0; i < jArray.length(); i++) {// 条数
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each array element wraps its item as a JSON string under "post", so it is parsed
				// a second time.
				String s = jArray.getJSONObject(i).getString("post");
				JSONObject jObject = new JSONObject(s);
				map.put("zx_id", jObject.getString("id"));
				map.put("zx_title", jObject.getString("title"));
				map.put("zx_inputdate", jObject.getString("input_date"));

				// Older items are appended. first_id is taken only from the first item ever loaded
				// while it is still 0, and last_id from this batch's last item. Example: on an
				// empty list a batch 50..31 sets first_id 50 and last_id 31.
				if (optype == 2) {
					// 记录操作前的列表第一记录ID
					if (first_id == 0 && i == 0) {
						first_id = Integer.valueOf(jObject.getString("id"));
					}
					// 获取本次数据的最后一条ID保存
					if (i == jArray.length() - 1) {
						last_id = Integer.valueOf(jObject.getString("id"));
					}
					listItem.add(map);
				} else {
					// 将最新的数据显示在列表最上方
					if (i == 0) {
						// Inserting at index i keeps the batch's own order at the top. Example:
						// list 50..31 plus refresh 55,54 gives 55,54,50..31 and first_id 55. An
						// empty refresh leaves first_id unchanged.
						first_id = Integer.valueOf(jObject.getString("id"));
					}
					listItem.add(i, map);
				}

			}

			// Load-more turns off only when an older-page fetch returns fewer than number items,
			// for example 12 < 20. Any refresh turns it back on.
			if (optype == 2 && jArray.length() < number) {
				// 本次读取数据少于设置条数,取消加载更多按钮
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}

			// 显示更新后的列表
			listItemAdapter.notifyDataSetChanged();
		} catch (final Exception e) {
			// A non-numeric id or a missing key ends the loop here. Items added before that stay
			// in listItem, but notifyDataSetChanged is skipped.
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

	/**
	 * The first back press, or one more than 2000 ms after the last, shows a toast and records the
	 * time. A second press within two seconds finishes the activity and ends the process.
	 * Returning true stops the default back handling in both cases.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出O2O生活",
						Toast.LENGTH_SHORT).show();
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
