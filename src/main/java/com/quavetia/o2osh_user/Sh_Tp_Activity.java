/*
 * Shows a shop's pictures as a paged list, with a tab bar that switches to the shop's other
 * screens. onCreate reads shop_id and corp_id from the intent extras, wires the tabs and schedules
 * the first load on TpListHandler. That handler posts to the picture web service, asking for page
 * size number starting at startnum. getTpList turns each returned post into a row map, including a
 * downloaded thumbnail, then advances startnum and switches load-more on or off. onLoadMore
 * schedules the next page through the same handler, so startnum, listItem and listItemAdapter are
 * shared across every load.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/**
 * Registers itself as the XListView listener, so the list calls back into onLoadMore when the user
 * pulls for more rows.
 */
public class Sh_Tp_Activity extends Activity implements XListView.IXListViewListener {
	/**
	 * Used as both the connection timeout and the socket read timeout for each request.
	 */
	int TIMEOUT_MILLISEC = 10000;
	HttpPost httppost;
	/**
	 * Backs listItemAdapter, so rows added here show up after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;

	// 商家ID和商店ID
	String get_corp_id, get_shop_id;
	// 标题
	TextView tvTitle;

	// 每页个数和起始位置(分页)
	Integer number = 20;
	/**
	 * Offset of the next page to request; getTpList moves it forward after each successful page.
	 */
	Integer startnum = 0;

	// 判断图片类型
	String pictype;
	/**
	 * Each row's thumbnail URL; it is overwritten for every post, and the row map keeps its own
	 * copy.
	 */
	String img_url;
	String full_img_url;
	TextView shopmenu_tp;

	// 分页加载(上拉刷新和下拉加载)
	private XListView mListView;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 获得Bundle对象 */
		/* 获得前页的Extras */
		Bundle extras = this.getIntent().getExtras();
		/* 获得数值 */
		get_shop_id = extras.getString("shop_id");
		// A missing extra leaves the id null, and that null is then concatenated into the request
		// URL and forwarded to the other tabs.
		get_corp_id = extras.getString("corp_id");
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shtp);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.tp_list);

		// The connectivity flag is read once; when offline, no tabs or list are wired and only the
		// connection message shows.
		boolean isConn = O2osh_userApp.isConnectInternet;

		if (!isConn) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);

		} else {
			// Gives the picture tab the highlighted background, marking it as the current screen.
			shopmenu_tp = (TextView) findViewById(R.id.shopmenu_tp);
			shopmenu_tp
					.setBackgroundResource(R.drawable.selector_checkin_button);
			// White text marks this tab as the current one.
			shopmenu_tp.setTextColor(Color.WHITE);
			// 返回按钮
			Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sh_Tp_Activity.this.finish();
				}
			});
			// 详情
			TextView shopmenu_xq = (TextView) findViewById(R.id.shopmenu_xq);
			// Each tab passes the same shop and corp ids to its screen, then finishes this one, so
			// switching tabs does not stack activities.
			shopmenu_xq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle stringReso = new Bundle();// 商家信息
					stringReso.putString("shop_id", get_shop_id);
					stringReso.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Tp_Activity.this,
							ShDetail_Activity.class);
					intent.putExtras(stringReso);
					startActivity(intent);
					Sh_Tp_Activity.this.finish();
				}
			});
			// 优惠券
			TextView shopmenu_yhq = (TextView) findViewById(R.id.shopmenu_yhq);
			shopmenu_yhq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle stringReso = new Bundle();// 商家信息
					stringReso.putString("shop_id", get_shop_id);
					stringReso.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Tp_Activity.this,
							Sh_Yhq_Activity.class);
					intent.putExtras(stringReso);
					startActivity(intent);
					Sh_Tp_Activity.this.finish();
				}
			});
			// 菜谱
			TextView shopmenu_cp = (TextView) findViewById(R.id.shopmenu_cp);
			shopmenu_cp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle stringReso = new Bundle();// 商家信息
					stringReso.putString("shop_id", get_shop_id);
					stringReso.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Tp_Activity.this,
							Sh_Cp_Activity.class);
					intent.putExtras(stringReso);
					startActivity(intent);
					Sh_Tp_Activity.this.finish();
				}
			});
			// 资讯
			TextView shopmenu_zx = (TextView) findViewById(R.id.shopmenu_zx);
			shopmenu_zx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle stringReso = new Bundle();// 商家信息
					stringReso.putString("shop_id", get_shop_id);
					stringReso.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Tp_Activity.this,
							Sh_Zx_Activity.class);
					intent.putExtras(stringReso);
					startActivity(intent);
					Sh_Tp_Activity.this.finish();
				}
			});
			// 图片
			shopmenu_tp = (TextView) findViewById(R.id.shopmenu_tp);
			// Re-tapping the current tab starts a fresh copy of this screen, which reloads from
			// offset 0.
			shopmenu_tp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle stringReso = new Bundle();// 商家信息
					stringReso.putString("shop_id", get_shop_id);
					stringReso.putString("corp_id", get_corp_id);
					Intent intent = new Intent(Sh_Tp_Activity.this,
							Sh_Tp_Activity.class);
					intent.putExtras(stringReso);
					startActivity(intent);
					Sh_Tp_Activity.this.finish();
				}
			});

			// 加载列表项为空时显示组件（需求解析）
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			// listItem must exist before the delayed load fires; the one-second delay also lets
			// the list view and adapter below be wired first.
			listItem = new ArrayList<HashMap<String, Object>>();
			// 暂停一秒开始获取列表
			mTpListHandler.sleep(1 * 1000);
			mListView = (XListView) findViewById(R.id.xListView);
			listItemAdapter = new SimpleAdapter(
					Sh_Tp_Activity.this,
					listItem,// 数据源
					R.layout.tplist_text,
					// ListItem的XML布局实现
					new String[] { "picname", "pictitle", "pictype",
							"picinput_date" },
					new int[] { R.id.picname, R.id.pictitle, R.id.pictype,
							R.id.picinput_date });
			// Lets a Bitmap stored under "picname" be drawn into its ImageView; returning false
			// keeps SimpleAdapter's default binding for the text fields.
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if ((view instanceof ImageView) && (data instanceof Bitmap)) {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap((Bitmap) data);
						return true;
					} else {
						return false;
					}
				}
			});
			mListView.setAdapter(listItemAdapter);
			// onRefresh is empty, so pull-down refresh is switched off and only load-more is used.
			mListView.setPullRefreshEnable(false); // 禁止下拉刷新
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int location, long id) {
					//点击整行触发事件
                    //因为整行都添加了点击响应，所以写在父组件中
                    ListView listView = (ListView) parent;
                    // The row map also holds a Bitmap under "picname", so only the String-valued
                    // keys are read here.
                    HashMap<String,String> map=(HashMap<String, String>) listView.getItemAtPosition(location);
                    
					Bundle stringReso1 = new Bundle();// 图片相关信息
					// The detail screen receives the thumbnail URL as "picname" and the full-size
					// URL as "full_picname", not the bitmap.
					String picname = map.get("picurl");
					stringReso1.putString("picname", picname);
					String full_picname = map.get("full_picurl");
					stringReso1.putString("full_picname", full_picname);
					// pictype and picinput_date already carry their "类型：" and "时间：" prefixes from
					// getTpList.
					String pictype = map.get("pictype");
					stringReso1.putString("pictype", pictype);
					String pictitle = map.get("pictitle");
					stringReso1.putString("pictitle", pictitle);
					String picinput_date = map.get("picinput_date");
					stringReso1.putString("picinput_date", picinput_date);
					Intent intent1 = new Intent(Sh_Tp_Activity.this,
							TpDetail_Activity.class);
					intent1.putExtras(stringReso1);
					startActivity(intent1);
				}
			});
			mListView.setXListViewListener(this);
			// Used only by onLoadMore to delay the next-page request by one second.
			mHandler = new Handler();
		}

	}

	// 获取列表数据的handler
	class TpListHandler extends Handler {
		/**
		 * Runs on the thread whose looper this handler was created on, and does the whole request
		 * and parse inside handleMessage.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jObject = new JSONObject();
				// 基本参数设置
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(params);

				// Paging goes through the query string. For example, the second page is requested
				// with startnum=20 and limitnum=20.
				String sqlurl = "http://api.shop-guide.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_tpList.php?forsh_shop_id="
						+ get_shop_id + "&forsh_corp_id=" + get_corp_id
						+ "&startnum=" + startnum + "&limitnum=" + number;
				// 这个是服务器的路径
				httppost = new HttpPost(sqlurl);

				// 传参
				try {
					// The body and the "json" header both carry an empty JSON object; the shop and
					// paging values travel only in the URL.
					httppost.setEntity(new ByteArrayEntity(jObject.toString()
							.getBytes("UTF8")));
					httppost.setHeader("json", jObject.toString());

					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = RestClient.convertStreamToString(instream);
						// Newlines are stripped before the "error" substring test. Any body
						// containing "error" shows the no-result view instead of parsing.
						result = result.replace("\n", "");
						if (result.indexOf("error") >= 0) {
							findViewById(R.id.no_result).setVisibility(
									View.VISIBLE);
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.no_result).setVisibility(
									View.GONE);
							ResponseHandler<String> responseHandler = new BasicResponseHandler();
							// When there is no error, the same post is sent a second time, and
							// this second response is the one parsed for the "posts" array.
							String jsonStr = httpclient.execute(httppost,
									responseHandler);
							JSONObject all = new JSONObject(jsonStr);
							JSONArray jArray = all.getJSONArray("posts");
							getTpList(jArray);
							// 加载列表项不为空时隐藏组件
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Also reached on a timeout after TIMEOUT_MILLISEC or when the server cannot be
					// reached: any I/O failure ends the loading with the network message.
					findViewById(android.R.id.empty).setVisibility(
							View.VISIBLE);
					findViewById(R.id.emptyProgress).setVisibility(
							View.GONE);
					findViewById(R.id.loadingText).setVisibility(View.GONE);
					findViewById(R.id.connText).setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		/**
		 * Removing any pending what-0 message first means repeated calls collapse into a single
		 * scheduled load.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity.
	 */
	private TpListHandler mTpListHandler = new TpListHandler();

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After one second, the next page is scheduled with a 1 ms delay. The spinners are stopped
		// right away, before that page arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 获取下一页列表
				mTpListHandler.sleep(1 * 1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}

	// 把json的posts数据转化成列表项的key-value对
	public void getTpList(JSONArray jArray) {
		try {
			// Each element wraps its fields as a JSON string under "post", so it is parsed a
			// second time.
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jObject2 = jArray.getJSONObject(i);
				String post = jObject2.getString("post");
				JSONObject jObject3 = new JSONObject(post);

				// An empty picname falls back to a fixed placeholder image. full_img_url is still
				// built, from the empty name.
				if (jObject3.getString("picname").equals("")) {
					img_url = "http://www.shop-guide.example/images/nopic.jpg";
				} else {
					img_url = "http://www.shop-guide.example/getImage.php?type=4&fname="
							+ jObject3.getString("picname");
				}
				full_img_url = "http://www.shop-guide.example/pics/yhtp/"
						+ jObject3.getString("picname");
				// The thumbnail is downloaded once per row, inside this loop, before the row is
				// added.
				Bitmap shtp = GetHttpImage.getHttpBitmap(img_url);

				map.put("picid", jObject3.getString("id"));
				map.put("picurl", img_url);
				map.put("full_picurl", full_img_url);
				map.put("picname", shtp);
				map.put("pictitle", jObject3.getString("pictitle"));
				// Only the codes 1, 2, 3 and 9 set a label. Any other code leaves the field
				// unchanged, so the row repeats the previous row's label, or shows "null" if none
				// has been set yet.
				if (jObject3.getString("pictype").equals("1")) {
					pictype = "环境图片";
				} else if (jObject3.getString("pictype").equals("2")) {
					pictype = "食物图片";
				} else if (jObject3.getString("pictype").equals("3")) {
					pictype = "个性图片";
				} else if (jObject3.getString("pictype").equals("9")) {
					pictype = "其他图片";
				}
				map.put("pictype", "类型：" + pictype);
				map.put("picinput_date",
						"时间：" + jObject3.getString("input_date"));
				listItem.add(map);
			}

			// Advances by a fixed 20, which equals number. Pages 0, 20, 40 and so on are requested
			// in turn.
			startnum += 20;
			// A short page ends paging. For example, 13 rows with number 20 disables load-more,
			// while a full 20 keeps it enabled.
			if (jArray.length() < number) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// Redraws the list once per page, after all its rows are appended.
			listItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A parse error part-way through keeps the rows already added, but skips the paging
			// update and the redraw.
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}
}
