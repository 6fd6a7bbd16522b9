/*
 * Lists one ranking shop's photos twenty at a time, from a service queried with phb_id, shop_id,
 * startnum and limitnum. PicsHandler fetches a page on the main looper. getPicsList downloads each
 * thumbnail synchronously, appends rows to listItem and advances startnum, and the load-more
 * callback schedules the next fetch. Row maps hold both the shown values and the hidden fields
 * that a click forwards to TpDetail_Activity.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavetia.o2osh_user.Function.GetHttpImage;
import com.quavetia.o2osh_user.view.XListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜店铺相册: the photos taken of one shop of a ranking (extras phb_id, shop_id), 20 a page;
 * a photo opens TpDetail_Activity.
 */
public class MyPicslist_Activity extends Activity implements XListView.IXListViewListener {
	int TIMEOUT_MILLISEC = 10000;
	String get_phb_id, get_shop_id;
	/**
	 * number is sent as limitnum and is also the page size that decides whether another page is
	 * offered; startnum is the offset of the next page.
	 */
	Integer number = 20;
	Integer startnum = 0;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	private XListView mListView;
	private Handler mHandler = new Handler();
	private PicsHandler mPicsHandler = new PicsHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getIntent().getExtras();
		get_phb_id = bundle.getString("phb_id");
		get_shop_id = bundle.getString("shop_id");
		setContentView(R.layout.picslist);

		TextView tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("店铺相册");
		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The empty view and its spinner show until the first fetch finishes. With no network at
		// start, the spinner is swapped for the connection message and nothing loads.
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		if (!O2osh_userApp.isConnectInternet) {
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
			return;
		}
		// The message is delayed and handled on this same thread, so mListView and the adapter
		// below are set before handleMessage uses them.
		mPicsHandler.sleep(1000);

		mListView = (XListView) findViewById(R.id.xListView);
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.pics_text,
				new String[] { "picname", "pictitle", "pictype", "picinput_date" },
				new int[] { R.id.picname, R.id.pictitle, R.id.pictype, R.id.picinput_date });
		listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// The default binding treats ImageView data as a resource id or URI text, so
				// Bitmap values are set here; anything else returns false and falls back to the
				// default.
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
		mListView.setAdapter(listItemAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// The map keys differ from the bundle keys: picfile goes out as picname, and
				// full_picurl goes out as full_picname.
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(location);
				Bundle bundle = new Bundle();
				bundle.putString("picname", (String) map.get("picfile"));
				bundle.putString("full_picname", (String) map.get("full_picurl"));
				bundle.putString("pictype", (String) map.get("pictype"));
				bundle.putString("pictitle", (String) map.get("pictitle"));
				bundle.putString("picinput_date", (String) map.get("picinput_date"));
				Intent intent = new Intent(MyPicslist_Activity.this, TpDetail_Activity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	class PicsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(params);
				String url = "http://api.shop-guide.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/kkxc/phbdptp.php?phb_id="
						+ get_phb_id + "&shop_id=" + get_shop_id + "&startnum=" + startnum + "&limitnum=" + number;
				HttpResponse response = httpclient.execute(new HttpPost(url));
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = RestClient.convertStreamToString(instream).replace("\n", "");
					// An exact error reply shows the no-result view. Any other reply is parsed as
					// an object holding a posts array, and a parse failure is only printed.
					if (result.equals("error")) {
						findViewById(R.id.no_result).setVisibility(View.VISIBLE);
					} else {
						getPicsList(new JSONObject(result).getJSONArray("posts"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Hides the loading view after every attempt.
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	public void getPicsList(JSONArray jArray) {
		try {
			String[] types = { "", "环境图片", "食物图片", "个性图片" };
			for (int i = 0; i < jArray.length(); i++) {
				// Each element holds its fields as a JSON string under post, so that string is
				// parsed a second time.
				JSONObject pic = new JSONObject(jArray.getJSONObject(i).getString("post"));
				String picname = pic.getString("picname");
				// A blank picname falls back to a fixed placeholder image; otherwise the file name
				// is passed to the image service as fname.
				String img_url = picname.equals("") ? "http://www.shop-guide.example/images/nopic.jpg"
						: "http://www.shop-guide.example/getImage.php?type=4&fname=" + picname;
				// A pictype from 1 to 3 picks its label from types, so 2 shows 食物图片. A missing
				// field defaults to 9 and, like 0 or any other value, shows 其他图片.
				int type = pic.optInt("pictype", 9);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("picfile", picname);
				map.put("full_picurl", "http://www.shop-guide.example/pics/yhtp/" + picname);
				// Downloaded on this thread with one request per row; a failed download stores
				// null.
				map.put("picname", GetHttpImage.getHttpBitmap(img_url));
				map.put("pictitle", pic.getString("pictitle"));
				map.put("pictype", "类型：" + (type >= 1 && type <= 3 ? types[type] : "其他图片"));
				map.put("picinput_date", "时间：" + pic.getString("input_date"));
				listItem.add(map);
			}
			// The offset moves by 20 per page: 0, then 20, then 40.
			startnum += 20;
			// A full page of 20 rows keeps load-more on; a short page, such as 7 rows, turns it
			// off as the last page.
			mListView.setPullLoadEnable(jArray.length() >= number);
			listItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Queues the next page one millisecond later on the same thread, so stopLoadMore
				// runs before that fetch does.
				mPicsHandler.sleep(1);
				mListView.stopLoadMore();
			}
		}, 1000);
	}
}
