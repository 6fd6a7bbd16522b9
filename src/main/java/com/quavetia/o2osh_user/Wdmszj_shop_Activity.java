/*
 * Shows the logged-in member's shops in pages and opens a map screen for the tapped shop. onCreate
 * schedules CpListHandler, which on the UI thread requests a page for Login_Activity.member_id at
 * offset startnum, checks the result code and passes datalist to getCpList. getCpList appends
 * display maps to listItem, which ListViewAdapter renders, then advances startnum and toggles
 * load-more. onLoadMore triggers the handler again for the next page. Tapping a row copies its id,
 * name and addr_bz into the shared bundle for ShowShopMap_Activity.
 */
package com.quavetia.o2osh_user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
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

public class Wdmszj_shop_Activity extends Activity implements
		XListView.IXListViewListener {
	private XListView mListView;
	String img_url;
	String phb_id;
	String phb_name;
	String zxid;
	String zxtype;
	String ordertype = "1";
	String show_ordertype;
	Bundle bundle = new Bundle();
	int TIMEOUT_MILLISEC = 10000;
	ArrayList<HashMap<String, String>> listItem;
	HttpPost httppost;
	Integer number = 20;
	/**
	 * Offset of the next page, advanced by 20 per parsed page: 0, 20, 40.
	 */
	Integer startnum = 0;
	ListViewAdapter adapter;
	TextView top_title;
	TextView top_title2;
	TextView et_keyword;
	TextView tvTitle;

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picslist);

		tvTitle = (TextView) this.findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("我的美食足迹");

		// Offline: show the connection message and skip all list setup, so no request is
		// scheduled.
		if (!O2osh_userApp.isConnectInternet) {
			this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			this.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			this.findViewById(R.id.loadingText).setVisibility(View.GONE);
			this.findViewById(R.id.connText).setVisibility(View.VISIBLE);

		} else {

			// The return button is wired only in the online branch.
			Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			listItem = new ArrayList<HashMap<String, String>>();
			// The one-second delay lets onCreate assign mListView and adapter before
			// handleMessage, on this same UI thread, uses them.
			mCpListHandler.sleep(1000);

			mListView = (XListView) this.findViewById(R.id.xListView);
			adapter = new ListViewAdapter(this, listItem);
			mListView.setAdapter(adapter);
			mListView.setPullRefreshEnable(false);
			mListView.setXListViewListener(this);
			mHandler = new Handler();
		}
	}

	public void onRefresh() {

	}

	public void onLoadMore() {
		// After a second the handler fires almost at once, fetching from the startnum left by the
		// previous page; the stop calls end the footer's loading state before the data arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				mCpListHandler.sleep(1);
				mListView.stopRefresh();

				// onComplete当前页面加载完毕
				mListView.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * Created in a field initializer, so it runs on the UI thread and handleMessage can touch
	 * views directly.
	 */
	@SuppressLint("HandlerLeak")
	private CpListHandler mCpListHandler = new CpListHandler();

	class CpListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				String sqlurl;

				// The member id is read from Login_Activity's static field each time a page is
				// requested.
				sqlurl = "http://api.shop.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/mymszj.php?member_id="
						+ Login_Activity.member_id + "&startnum=" + startnum
						+ "&limitnum=" + number;

				httppost = new HttpPost(sqlurl);
				try {
					httppost.setEntity(new ByteArrayEntity(json.toString()
							.getBytes("UTF8")));
					httppost.setHeader("json", json.toString());
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// The first response body is discarded, which releases the connection so
						// the client can execute the request again below.
						entity.consumeContent();

						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// The second execution's body is the one parsed; BasicResponseHandler
						// throws for a non-2xx status.
						String response_data = httpclient.execute(
								httppost, responseHandler);
						JSONObject json_data = new JSONObject(response_data);
						// A negative result code means no rows, and the no_result view replaces
						// the loading view.
						int result = json_data.getInt("result");
						if (result < 0) {
							findViewById(R.id.no_result).setVisibility(
									View.VISIBLE);
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.no_result)
									.setVisibility(View.GONE);
							JSONArray jArray = json_data
									.getJSONArray("datalist");

							getCpList(jArray);
							findViewById(android.R.id.empty).setVisibility(
									View.GONE);
						}
					}
				} catch (ClientProtocolException e) {
					// Caught before IOException, its superclass, so protocol errors do not show
					// the connection message.
					e.printStackTrace();
				} catch (IOException e) {

						// Other I/O failures, including timeouts, switch the empty view to the
						// connection message.
						findViewById(android.R.id.empty).setVisibility(
								View.VISIBLE);
						findViewById(R.id.emptyProgress).setVisibility(
								View.GONE);
						findViewById(R.id.loadingText).setVisibility(View.GONE);
						findViewById(R.id.connText).setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}

		public void sleep(long delayMillis) {
			// Dropping any pending message 0 before scheduling merges triggers that arrive within
			// the delay into one request.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

	}

	public void getCpList(JSONArray jArray) {
		try {
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json_data = jArray.getJSONObject(i);
				// A non-empty shop_logo selects the shop_small_logo file; an empty one selects the
				// placeholder.
				if (json_data.getString("shop_logo").equals("")) {
					img_url = "http://www.picshop.example/images/nopic.jpg";
				} else {
					img_url = "http://www.picshop.example/pics/corp/"
							+ json_data.getString("shop_small_logo");
				}
				// This response names the key "id", but it is stored as shop_id so the click
				// handler reads the same key as the row map.
				map.put("shop_id", json_data.getString("id"));
				map.put("shop_logo", img_url);
				map.put("shop_name", json_data.getString("shop_name"));
				map.put("shop_addr",
						"地址:" + json_data.getString("shop_addr"));
				map.put("tv_rqzs", "人气指数:" + json_data.getString("rq_num"));
				map.put("tv_dpzs", "点评指数:" + json_data.getString("dp_num"));
				map.put("rb_pf", json_data.getString("dp_pf"));
				// Kept only for the click handler; the row layout never shows it.
				map.put("addr_bz", json_data.getString("addr_bz"));
				listItem.add(map);

			}

			// Advances by 20 regardless of rows received.
			startnum += 20;
			// Fewer rows than number, e.g. 12 of 20, disables load-more; a full page keeps it on.
			if (jArray.length() < number) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}

			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A missing key stops the loop, keeping earlier rows but leaving startnum and
			// load-more unchanged.
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

	class ListViewAdapter extends BaseAdapter {
		Context context;
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;
		ImageLoader imageLoader;

		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			this.data = arraylist;
			imageLoader = new ImageLoader(context);
		}

		public int getCount() {
			return this.data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lv1_rqdplb_text, parent, false);
			HashMap<String, String> resultp = new HashMap<String, String>();
			resultp = data.get(position);
			TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
			TextView shop_addr = (TextView) view.findViewById(R.id.shop_addr);
			TextView tv_rqzs = (TextView) view.findViewById(R.id.tv_rqzs);
			TextView tv_dpzs = (TextView) view.findViewById(R.id.tv_dpzs);
			RatingBar rb_pf = (RatingBar) view.findViewById(R.id.rb_pf);
			ImageView shop_logo = (ImageView) view
					.findViewById(R.id.shop_logo);
			shop_name.setText(resultp.get("shop_name"));
			shop_addr.setText(resultp.get("shop_addr"));
			tv_rqzs.setText(resultp.get("tv_rqzs"));
			tv_dpzs.setText(resultp.get("tv_dpzs"));
			float df_pf;
			// The text "null" selects a rating of 5; any other value must parse as a float.
			if (!resultp.get("rb_pf").equals(null)
					&& !resultp.get("rb_pf").equals("null")) {
				df_pf = Float.parseFloat(resultp.get("rb_pf"));

				rb_pf.setRating(df_pf);
			} else {
				df_pf = 5;
				rb_pf.setRating(df_pf);
			}

			imageLoader.DisplayImage(resultp.get("shop_logo"), shop_logo);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					HashMap<String, String> resultp = new HashMap<String, String>();
					resultp = data.get(position);
					String shop_id = resultp.get("shop_id");
					// The shared bundle is reused; these three keys are overwritten on every tap.
					bundle.putString("shop_id", shop_id);
					String shop_name = resultp.get("shop_name");
					bundle.putString("shop_name", shop_name);
					String addr_bz = resultp.get("addr_bz");
					bundle.putString("shopaddr_bz", addr_bz);

					Intent i = new Intent(Wdmszj_shop_Activity.this,
							ShowShopMap_Activity.class);
					i.putExtras(bundle);
					context.startActivity(i);
				}
			});
			return view;
		}
	}

}
