/*
 * Shows one shop's products as a paged list, with menu buttons that switch to the shop's other
 * tabs. CpListHandler runs on the main looper one second after onCreate or after a load-more pull.
 * It queries the product service with the shop, corp, startnum and limitnum; getCpList then
 * downloads each thumbnail, appends a row map and advances startnum. A row click passes the
 * product id to CpDetail_Activity. With no network at start, only the connection message shows.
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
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
 * The products tab of a shop page: the shop's products, a row opens the product detail. Extras
 * shop_id and corp_id, like the other shop tabs.
 */
public class Sh_Cp_Activity extends Activity implements XListView.IXListViewListener {

	int TIMEOUT_MILLISEC = 10000;// = 10 秒
	HttpPost httppost;
	TextView tvTitle;
	/**
	 * img_url is scratch space for getCpList and is overwritten for each row.
	 */
	String get_shop_id, get_corp_id, img_url;

	/**
	 * Created only in the online branch, like the adapter, the list view and mHandler; the offline
	 * branch leaves them all null.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	private XListView mListView;
	private Handler mHandler;

	// 每页个数和起始位置(分页)
	Integer number = 20;
	Integer startnum = 0;

	private CpListHandler mCpListHandler = new CpListHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		get_shop_id = b.getString("shop_id");
		get_corp_id = b.getString("corp_id");

		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shcp);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.cp_list);

		// Offline at start, the empty view shows the connection message and no button, list or
		// fetch is set up.
		if (!O2osh_userApp.isConnectInternet) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {
			TextView shopmenu_cp = (TextView) findViewById(R.id.shopmenu_cp);
			// Marks this screen's own menu entry as the current one by giving it the button
			// background and white text.
			shopmenu_cp.setBackgroundResource(R.drawable.selector_checkin_button);
			shopmenu_cp.setTextColor(0xffffffff);

			Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// 商户菜单：详情、优惠券、产品、资讯、图片，切换时关闭本页
			int[] menus = { R.id.shopmenu_xq, R.id.shopmenu_yhq, R.id.shopmenu_cp, R.id.shopmenu_zx, R.id.shopmenu_tp };
			// screens lines up index by index with menus. A click carries shop_id and corp_id to
			// the chosen tab and finishes this screen, so the tabs replace each other rather than
			// stack; this applies to the products entry too.
			final Class<?>[] screens = { ShDetail_Activity.class, Sh_Yhq_Activity.class, Sh_Cp_Activity.class, Sh_Zx_Activity.class, Sh_Tp_Activity.class };
			for (int i = 0; i < menus.length; i++) {
				final Class<?> screen = screens[i];
				findViewById(menus[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("shop_id", get_shop_id);
						b.putString("corp_id", get_corp_id);
						Intent i = new Intent(Sh_Cp_Activity.this, screen);
						i.putExtras(b);
						startActivity(i);
						finish();
					}
				});
			}

			// ****************产品列表****************//
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			listItem = new ArrayList<HashMap<String, Object>>();
			// The fetch is delayed and handled on this thread after onCreate returns, by which
			// time mListView and listItemAdapter below are set.
			mCpListHandler.sleep(1000);

			mListView = (XListView) findViewById(R.id.xListView);
			listItemAdapter = new SimpleAdapter(this, listItem, R.layout.cplist_text,
					new String[] { "produce_p_pic", "produce_name", "produce_price", "produce_p_pl" },
					new int[] { R.id.produce_p_pic, R.id.produce_name, R.id.produce_price, R.id.produce_p_pl });
			// 判断是否为bitmap
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				// The default binding treats ImageView data as a resource id or URI text, so
				// Bitmap values are set here and all other values fall through.
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					if ((view instanceof ImageView) && (data instanceof Bitmap)) {
						((ImageView) view).setImageBitmap((Bitmap) data);
						return true;
					}
					return false;
				}
			});
			mListView.setAdapter(listItemAdapter);
			mListView.setPullRefreshEnable(false);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
					HashMap<String, Object> map = (HashMap<String, Object>) ((ListView) parent).getItemAtPosition(location);
					Bundle b = new Bundle();
					b.putString("produce_id", (String) map.get("produce_id"));
					Intent i = new Intent(Sh_Cp_Activity.this, CpDetail_Activity.class);
					i.putExtras(b);
					startActivity(i);
				}
			});
			mListView.setXListViewListener(this);
			mHandler = new Handler();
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
				// The fetch is queued one millisecond later, so stopRefresh and stopLoadMore run
				// before it on the same thread.
				mCpListHandler.sleep(1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}

	class CpListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The JSON body and the json header are an empty object; the query string carries
				// every parameter.
				JSONObject json = new JSONObject();
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);

				String sqlurl = "http://api.shop.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_cpList.php?forsh_shop_id="
						+ get_shop_id + "&forsh_corp_id=" + get_corp_id + "&startnum=" + startnum + "&limitnum=" + number;
				httppost = new HttpPost(sqlurl);
				httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				httppost.setHeader("json", json.toString());

				HttpResponse httpResponse = httpclient.execute(httppost);
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();
					String string = RestClient.convertStreamToString(is).replace("\n", "");
					// Any reply that contains error anywhere, not only an exact error, shows the
					// no-result view.
					if (string.indexOf("error") >= 0) {
						findViewById(R.id.no_result).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.no_result).setVisibility(View.GONE);
						// The posts are parsed from a second execution of the same POST.
						// BasicResponseHandler returns that body as text and throws on a status of
						// 300 or more.
						String response = httpclient.execute(httppost, new BasicResponseHandler());
						getCpList(new JSONObject(response).getJSONArray("posts"));
					}
				}
			} catch (Exception e) {
				// An exception shows the connection message only when the start-up flag says
				// offline, and then returns with the empty view still shown. Otherwise the trace
				// is printed and the loading view is hidden below.
				if (!O2osh_userApp.isConnectInternet) {
					findViewById(R.id.emptyProgress).setVisibility(View.GONE);
					findViewById(R.id.loadingText).setVisibility(View.GONE);
					findViewById(R.id.connText).setVisibility(View.VISIBLE);
					return;
				}
				e.printStackTrace();
			}
			findViewById(android.R.id.empty).setVisibility(View.GONE);
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	public void getCpList(JSONArray jArray) {
		try {
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each element's fields sit in a JSON string under post, which is parsed a second
				// time.
				JSONObject jObject = new JSONObject(jArray.getJSONObject(i).getString("post"));
				// A blank small_pic uses the fixed placeholder; otherwise the name goes to the
				// image service as fname with type 3.
				if (jObject.getString("small_pic").equals("")) {
					img_url = "http://www.shop.example/images/nopic.jpg";
				} else {
					img_url = "http://www.shop.example/getImage.php?type=3&fname=" + jObject.getString("small_pic");
				}
				map.put("produce_id", jObject.getString("id"));
				// Fetched synchronously per row; a failed download stores null.
				map.put("produce_p_pic", GetHttpImage.getHttpBitmap(img_url));
				map.put("produce_name", jObject.getString("name"));
				// Price and ingredients are stored as labelled display text; a price of 12, for
				// example, becomes 价格：12元.
				map.put("produce_price", "价格：" + jObject.getString("price") + "元");
				map.put("produce_p_pl", "配料：" + jObject.getString("p_pl"));
				listItem.add(map);
			}
			// The offset grows by number per page: 0, 20, 40. A full page of 20 keeps load-more
			// on, and 19 or fewer marks the last page. A parse error skips both updates.
			startnum += number;
			// 没有下一页
			mListView.setPullLoadEnable(jArray.length() >= number);
			listItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}
}
