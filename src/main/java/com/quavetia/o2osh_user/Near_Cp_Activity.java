/*
 * Shows a paged list of nearby products from a web service, which can be filtered by product name
 * and search radius, using positions from the map SDK's location manager. The keyword and radius
 * dialogs clear the list, reset the paging offset and ask CpListHandler to run a request;
 * load-more from the XListView asks for the next page without resetting anything. CpListHandler
 * builds the query from the shared fields keyword, Latitude, Longitude, distance, startnum and
 * number, then passes the returned posts array to getCpList, which appends rows to listItem.
 * ListViewAdapter draws listItem, and tapping a row opens the detail screen with that product's
 * id.
 */
package com.quavetia.o2osh_user;

import android.annotation.SuppressLint;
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

public class Near_Cp_Activity extends Activity implements XListView.IXListViewListener {
	HttpPost httppost;
	String keyword;
	String zxtype;
	String zxid;
	/**
	 * Both stay null until the first location callback arrives, and are then sent in the query
	 * exactly as they are, so early requests carry the text "null".
	 */
	String Latitude;
	String Longitude;
	String img_url;
	Bundle bundle = new Bundle();
	/**
	 * Search radius in metres as text, or the literal "null" for the whole-city choice; it is put
	 * into the URL without change.
	 */
	String distance;
	String showdistance;
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Page size sent as limitnum; getCpList compares it with the returned count to decide whether
	 * more pages exist.
	 */
	Integer number = 20;
	/**
	 * Offset of the next page; reset to 0 by each filter change and raised by getCpList after a
	 * page is parsed.
	 */
	Integer startnum = 0;
	private XListView mListView;
	LocationListener mLocationListener = null;
	TextView et_keyword, tvTitle;
	Button btn_keyword, et_distance;
	private Handler mHandler;
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * The array index matches the switch cases in the radius dialog, so reordering the labels
	 * changes which radius each label selects.
	 */
	String[] distanceTxt = { "附近500米", "附近1000米", "附近3000米", "附近5000米", "全市区域" };
	ListViewAdapter adapter;
	private CpListHandler mCpListHandler = new CpListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.nearlist);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.cp_list);
		if (!O2osh_userApp.isConnectInternet) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			listItem = new ArrayList<HashMap<String, String>>();
			// Schedules the first page; the empty view made visible above serves as the loading
			// state until handleMessage hides it.
			mCpListHandler.sleep(1000);
			// Matches the "whole city" entry (index 4), so the first request is unbounded.
			distance = "null";
			mListView = (XListView) findViewById(R.id.xListView);
			adapter = new ListViewAdapter(Near_Cp_Activity.this, listItem);
			mListView.setAdapter(adapter);
			// 设置支持下拉刷新功能
			mListView.setPullRefreshEnable(false);
			// 设置监听XListViewListener回调
			mListView.setXListViewListener(this);
			mHandler = new Handler();

			btn_keyword = (Button) findViewById(R.id.btn_keyword);
			btn_keyword.setText("输入产品名称");
			btn_keyword.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeywordDialog();
				}
			});
			et_distance = (Button) findViewById(R.id.filter1);

			et_distance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder newAlert = new AlertDialog.Builder(Near_Cp_Activity.this);
					newAlert.setTitle("请选择搜索范围");
					newAlert.setItems(distanceTxt, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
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
							// A radius of 3000 gives the label 附近3000米; "null" gives the
							// whole-city label.
							if (distance.equals("null")) {
								et_distance.setText("全市区域");
							} else {
								et_distance.setText("附近" + distance + "米");
							}
							findViewById(R.id.no_result).setVisibility(View.GONE);
							findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
							// Clearing the list and setting startnum to 0 before the request makes
							// the new filter start again from the first page and not append to old
							// rows.
							listItem.clear();
							adapter.notifyDataSetChanged();
							startnum = 0;
							mCpListHandler.sleep(1000);
						}
					});
					newAlert.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					newAlert.show();
				}
			});

			O2osh_userApp app = (O2osh_userApp) this.getApplication();
			// One map manager is kept on the application object and shared, so it is created only
			// the first time any screen needs it.
			if (app.mBMapMan == null) {
				app.mBMapMan = new BMapManager(this.getApplication());
				app.mBMapMan.init(app.mStrKey, new O2osh_userApp.MyGeneralListener());
			}
			app.mBMapMan.start();
			// The listener is only created here; onResume registers it with the location manager
			// and onPause removes it.
			mLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						Latitude = String.format("%f", location.getLatitude());
						Longitude = String.format("%f", location.getLongitude());
					}
				}
			};

		}
	}

	public void showKeywordDialog() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View Vlogin = inflater.inflate(R.layout.keyword, null);
		et_keyword = (EditText) Vlogin.findViewById(R.id.et_keyword);
		et_keyword.setHint("请输入产品名称");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(Vlogin);
		builder.setTitle("查询条件：");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty input gives an empty keyword, not null, so the request then sends keyword=
				// with no value and not keyword=null.
				keyword = et_keyword.getText().toString();
				btn_keyword.setText(keyword);
				findViewById(R.id.no_result).setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				startnum = 0;
				listItem.clear();
				adapter.notifyDataSetChanged();
				mCpListHandler.sleep(1000);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@Override
	protected void onPause() {
		O2osh_userApp app = (O2osh_userApp)this.getApplication();
		if (mLocationListener != null) {  //离线打开时未初始化定位
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			app.mBMapMan.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		O2osh_userApp app = (O2osh_userApp)this.getApplication();
		if (mLocationListener != null) {  //离线打开时未初始化定位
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
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A delay of 1 ms fetches the next page at once; stopRefresh and stopLoadMore run
				// right after it is scheduled, before that request has run.
				mCpListHandler.sleep(1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}

	@SuppressLint("HandlerLeak")
	class CpListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				// An entered keyword is URL-encoded as UTF-8; the other values are added
				// unencoded.
				if (keyword != null) {
					String sqlurl;
					sqlurl = "http://api.shop-site.example/o2o_App/user_multi/android/phpWebservice_V2/cp_near.php?keyword="
							+ URLEncoder.encode(keyword, "UTF-8") + "&Latitude=" + Latitude + "&Longitude=" + Longitude
							+ "&distance=" + distance + "&startnum=" + startnum + "&limitnum=" + number;
					httppost = new HttpPost(sqlurl);
				} else {
					String sqlurl;
					sqlurl = "http://api.shop-site.example/o2o_App/user_multi/android/phpWebservice_V2/cp_near.php?keyword=null&Latitude="
							+ Latitude + "&Longitude=" + Longitude + "&distance=" + distance + "&startnum=" + startnum
							+ "&limitnum=" + number;
					httppost = new HttpPost(sqlurl);
				}
				try {
					// The body and the json header both carry an empty JSON object; all filters
					// travel in the query string.
					httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
					httppost.setHeader("json", json.toString());
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = RestClient.convertStreamToString(instream);
						result = result.replace("\n", "");
						int fromIndex = 0;
						int endIndex = 0;
						// Any appearance of the text "error" anywhere in the response counts as
						// "no results", even when it appears inside product data.
						endIndex = result.indexOf("error", fromIndex);
						if (endIndex < 0) {
							findViewById(R.id.no_result).setVisibility(View.GONE);
							// 创建一个ResponseHandler对象
							ResponseHandler<String> responseHandler = new BasicResponseHandler();

							// HttpClient对象执行post, 并返回字符串参数
							String response1 = httpclient.execute(httppost, responseHandler);
							JSONObject json1 = new JSONObject(response1);
							// Throws if the response has no "posts" array; the outer catch then
							// logs it, and the loading view stays as it was.
							JSONArray jArray = json1.getJSONArray("posts");
							getCpList(jArray);
							findViewById(android.R.id.empty).setVisibility(View.GONE);
						} else {
							findViewById(R.id.no_result).setVisibility(View.VISIBLE);
							findViewById(android.R.id.empty).setVisibility(View.GONE);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
						// A connection or read failure switches the empty view to the connection
						// message, as onCreate does when offline.
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						findViewById(R.id.emptyProgress).setVisibility(View.GONE);
						findViewById(R.id.loadingText).setVisibility(View.GONE);
						findViewById(R.id.connText).setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		};

		/**
		 * Removing any pending message 0 before queuing a new one means calls made within the
		 * delay collapse into a single request.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	public void getCpList(JSONArray jArray) {
		try {
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject json_data = jArray.getJSONObject(i);
				String post = json_data.getString("post");
				// Each array entry holds its product as a JSON string under "post", so it is
				// parsed a second time.
				JSONObject json_post = new JSONObject(post);
				// An empty small_pic makes the row use a fixed placeholder image; any other value
				// is added to the image directory URL.
				if (json_post.getString("small_pic").equals("")) {
					img_url = "http://www.shop-site.example/images/nopic.jpg";
				} else {
					img_url = "http://www.shop-site.example/pics/produce/" + json_post.getString("small_pic");
				}
				map.put("produce_id", json_post.getString("id"));
				map.put("produce_p_pic", img_url);
				map.put("produce_name", json_post.getString("name"));
				map.put("produce_price", "价格：" + json_post.getString("price") + "元");
				map.put("produce_p_pl", "配料：" + json_post.getString("p_pl"));
				// A distance of exactly 100000000 is shown as a fixed label. Values above 6000 are
				// shown in kilometres using integer division, so 7500 becomes 7公里, while 6000
				// stays 6000米.
				if (json_post.getString("distance").equals("100000000")) {
					showdistance = "未知";
				} else {
					// A distance that is not an integer throws here and stops the loop; rows
					// already added stay, but startnum is not advanced and the adapter is not
					// notified.
					if (Integer.parseInt(json_post.getString("distance")) > 6000) {
						showdistance = String.valueOf(Integer.parseInt(json_post.getString("distance")) / 1000) + "公里";
					} else {
						showdistance = json_post.getString("distance") + "米";
					}
				}
				map.put("distance", "距离： " + showdistance);
				map.put("shop_name", "来自:" + json_post.getString("corp_name"));
				listItem.add(map);
			}
			// Adds the literal 20, which matches number, so the offset moves one full page; for
			// example, after the first page startnum goes from 0 to 20.
			startnum = startnum + 20;
			// A page shorter than number, such as 15 rows against 20, turns off load-more, since
			// no further page is expected.
			if (jArray.length() < number) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}

	class ListViewAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		ImageLoader imageLoader;

		public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			// Keeps the same list object the activity fills, so getCpList's appends show up after
			// notifyDataSetChanged without passing new data in.
			data = arraylist;
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated for each call, and convertView is not used.
			View itemView = inflater.inflate(R.layout.near_cp_text, parent, false);
			HashMap<String, String> resultp = new HashMap<String, String>();
			resultp = data.get(position);

			TextView produce_name = (TextView) itemView.findViewById(R.id.produce_name);
			TextView produce_price = (TextView) itemView.findViewById(R.id.produce_price);
			TextView produce_p_pl = (TextView) itemView.findViewById(R.id.produce_p_pl);
			TextView distance = (TextView) itemView.findViewById(R.id.distance);
			ImageView produce_p_pic = (ImageView) itemView.findViewById(R.id.produce_p_pic);

			produce_name.setText(resultp.get("produce_name"));
			produce_price.setText(resultp.get("produce_price"));
			produce_p_pl.setText(resultp.get("produce_p_pl"));
			distance.setText(resultp.get("distance"));

			// The image loader fetches the picture from the stored URL and sets it on the row's
			// image view.
			imageLoader.DisplayImage(resultp.get("produce_p_pic"), produce_p_pic);

			// 点击列表项跳转到产品详情页面
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> resultp = new HashMap<String, String>();
					resultp = data.get(position);
					String produce_id = resultp.get("produce_id");
					// The id is written into the activity-wide bundle, so each tap overwrites the
					// previous produce_id before the detail screen starts.
					bundle.putString("produce_id", produce_id);
					Intent i = new Intent(Near_Cp_Activity.this, CpDetail_Activity.class);
					i.putExtras(bundle);
					context.startActivity(i);
				}
			});
			return itemView;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means the first press always shows
	 * the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press within 2000 ms finishes the screen and exits the process; for
			// example, presses at 0 ms and 1500 ms exit, while presses 2500 ms apart only show the
			// toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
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
