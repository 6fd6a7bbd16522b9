/*
 * Shows one shop's details for the ranking entry whose phb_id, shop_id, phb_name and shop_name
 * arrive as intent extras. When the app reports a connection, onCreate wires the buttons and
 * schedules ShDetailHandler one second later; it fetches the shop JSON, fills the header, counts,
 * rating, logo and first comment, and attaches the comment-panel listeners. The enter button opens
 * a progress dialog and schedules ShopclickHandler, which posts the ids and opens
 * ShDetail_Activity if the server accepts. The detail load also fills get_shop_addr and
 * full_img_url, which the share and logo listeners read later.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;
import com.quavetia.o2osh_user.view.XListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class Phbdpxq_Activity extends Activity {
	/**
	 * Created in a field initializer on the UI thread, so this handler's messages run on the main
	 * looper; onCreate and onRestart schedule it through sleep.
	 */
	private ShDetailHandler mShDetailHandler = new ShDetailHandler();
	/**
	 * Scheduled only by the enter button, after that click has stored progressdialog, which this
	 * handler's finally block dismisses.
	 */
	private ShopclickHandler mShopclickHandler = new ShopclickHandler();
	String shopaddr_bz;
	ArrayList<HashMap<String, String>> listItem;
	int totalitem;
	Msdrb_Activity.ListViewAdapter adapter;
	TextView plinfo, pluser, pltime, shop_name, shop_addr, rq_num, dp_num,
			tv_pl, dp_rbly, member_name, shopmenu_xq;
	LinearLayout ll_pl, ll_pl1, ll_rbly, ll_pl_more, ll_xc, ll_share;
	RelativeLayout rl_pl, rl_rbly;
	JSONArray pl;
	TextView tvTitle, top_title2;
	/**
	 * Ids and names copied from the extras; the listeners and both handlers read them when they
	 * run.
	 */
	String get_corp_id, get_shop_id, get_phb_id, get_phb_name, get_shop_name,
			s_df_pf;
	RatingBar rb_pf;
	/**
	 * Rating shown on rb_pf; it defaults to 5 when the server sends no score.
	 */
	float df_pf;
	/**
	 * get_shop_addr stays null until a detail load succeeds, so sharing earlier puts "null" in the
	 * text; full_img_url is only assigned when the shop has a logo.
	 */
	String id, img_url, full_img_url, get_shop_logourl, get_shop_addr;
	private ImageView imageView;
	TextView tv_xg;
	private XListView mListView;
	private ProgressDialog progressdialog;
	int j;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = new Bundle();// 创建Bundle对象

		// The new Bundle is discarded; the launcher must supply extras, because getExtras returns
		// null without them.
		bundle = this.getIntent().getExtras();
		get_phb_name = bundle.getString("phb_name");
		get_shop_id = bundle.getString("shop_id");
		get_shop_name = bundle.getString("shop_name");
		get_phb_id = bundle.getString("phb_id");

		setContentView(R.layout.phbdpxq);
		// --------------【标题设置】-------------
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("排行榜店铺详情");
		LinearLayout ll_usernick = (LinearLayout) findViewById(R.id.ll_usernick);
		ll_usernick.setVisibility(View.GONE);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(get_phb_name);
		// With the flag false, only the connection message is shown: no load is scheduled and no
		// listener is attached, including the return button's.
		if (O2osh_userApp.isConnectInternet == false) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {// -----------------------【查询数据】----------------------
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			// The overlay shown above stays up until ShDetailHandler's finally block hides it.
			mShDetailHandler.sleep(1000);

			final Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			final Button btn_jrdp = (Button) findViewById(R.id.btn_jrdp);
			btn_jrdp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Kept in a field so ShopclickHandler can dismiss it when the request
					// finishes.
					progressdialog = ProgressDialog.show(Phbdpxq_Activity.this,
							"请等待...", "正在打开...");
					mShopclickHandler.sleep(1000);

				}
			});
			final TextView tv_wypl = (TextView) findViewById(R.id.tv_wypl);
			tv_wypl.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Checks the static login flag at tap time; logged-out users go to
					// Login_Activity with gotoActivity 3 instead of the comment screen.
					if (Login_Activity.isLogin == true) {
						Bundle bundle = new Bundle();// 创建Bundle对象
						bundle.putString("phb_id", get_phb_id);
						bundle.putString("shop_id", get_shop_id);
						bundle.putString("phb_name", get_phb_name);
						bundle.putString("shop_name", get_shop_name);
						Intent i = new Intent(Phbdpxq_Activity.this,
								Dpphbdp_Activity.class);
						i.putExtras(bundle);
						startActivity(i);
					} else {
						Bundle bundle = new Bundle();// 创建Bundle对象
						bundle.putInt("gotoActivity", 3);
						Intent intent = new Intent(Phbdpxq_Activity.this,
								Login_Activity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					}

				}
			});
			ll_share = (LinearLayout) findViewById(R.id.ll_share);
			ll_share.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Joins the shop name, the address from the last detail load, and a page link
					// carrying shop_id.
					String sendContent = get_shop_name + "：" + get_shop_addr
							+ "，http://www.shopguide.example/shdh_index.php?shopid="
							+ get_shop_id;
					Intent myIntent = new Intent(Intent.ACTION_SEND);
					myIntent.setType("text/plain");
					myIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
					myIntent.putExtra(Intent.EXTRA_TEXT, sendContent);
					// 设置分享对话框标题
					startActivity(Intent.createChooser(myIntent, "转发给朋友"));
				}

			});
			ll_xc = (LinearLayout) findViewById(R.id.ll_xc);
			ll_xc.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();// 创建Bundle对象
					bundle.putString("phb_id", get_phb_id);
					bundle.putString("shop_id", get_shop_id);
					Intent i = new Intent(Phbdpxq_Activity.this,
							MyPicslist_Activity.class);
					i.putExtras(bundle);
					startActivity(i);
				}
			});
			rl_pl = (RelativeLayout) findViewById(R.id.rl_pl);
			rl_rbly = (RelativeLayout) findViewById(R.id.rl_rbly);

			ll_pl = (LinearLayout) findViewById(R.id.ll_pl);
			ll_rbly = (LinearLayout) findViewById(R.id.ll_rbly);
			// Expands the comment panel; ll_pl's own listener, set in ShDetailHandler, collapses
			// it back to rl_pl.
			rl_pl.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					rl_pl.setVisibility(View.GONE);
					ll_pl.setVisibility(View.VISIBLE);
					rl_rbly.setVisibility(View.VISIBLE);
					ll_xc.setVisibility(View.VISIBLE);
					ll_share.setVisibility(View.VISIBLE);

				}
			});

		}

	}

	/**
	 * Reloads whenever the activity returns to the front, for example after posting a comment, so
	 * the counts and first comment refresh; this path does not check the connection flag.
	 */
	protected void onRestart() {
		super.onRestart();
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		mShDetailHandler.sleep(1000);

	}

	class ShopclickHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {

				HttpClient httpclient;
				// The same JSON is sent both as the UTF-8 body and in the "json" header.
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("shop_id", get_shop_id);
				jsonobj.put("phb_id", get_phb_id);
				HttpParams httpParams = new BasicHttpParams();
				// Both limits are 10 s; a timeout throws, and the catch below only prints it, so
				// the user sees the dialog close with no message.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 设置连接超时
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				httpclient = new DefaultHttpClient(httpParams);
				String url = "http://api.shopguide.example/app/android/phpWebservice_V2/kkxc/phb_showdp.php";

				HttpPost httppost = new HttpPost(url);

				// 传递业务数据
				httppost.setEntity(new ByteArrayEntity(jsonobj.toString()
						.getBytes("UTF8")));

				// 在请求头中附带json数据
				httppost.setHeader("json", jsonobj.toString());

				HttpResponse respone = httpclient.execute(httppost);
				HttpEntity entity = respone.getEntity();
				if (entity != null) {

					InputStream instream = entity.getContent();
					String result = RestClient.convertStreamToString(instream);

					JSONObject json = new JSONObject(result);
					// A negative "result" is a refusal; a missing key throws JSONException into
					// the catch.
					int result1 = json.getInt("result");
					if (result1 < 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"打开商户页失败，请重试", Toast.LENGTH_SHORT);
						toast.show();
					} else {

						Bundle bundle = new Bundle();// 创建Bundle对象
						bundle.putString("shop_id", get_shop_id);
						Intent ic = new Intent(Phbdpxq_Activity.this,
								ShDetail_Activity.class);
						ic.putExtras(bundle);
						startActivity(ic);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including a null entity and exceptions, so the dialog never
				// stays open.
				progressdialog.dismiss();
			}
		}

		/**
		 * Removing pending what-0 messages first means calls within the delay collapse into one
		 * request: two taps 500 ms apart give a single handleMessage 1000 ms after the second.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	class ShDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {

				HttpClient httpclient;
				// Unlike ShopclickHandler, this client sets no timeouts.
				httpclient = new DefaultHttpClient();

				StringBuilder builder = new StringBuilder();

				// The ids go into the query string as they are, without URL encoding.
				String url = "http://api.shopguide.example/app/android/phpWebservice_V2/kkxc/phbdpxq.php?shop_id="
						+ get_shop_id + "&phb_id=" + get_phb_id;
				HttpPost httppost = new HttpPost(url);
				HttpResponse respone = httpclient.execute(httppost);
				HttpEntity entity = respone.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = RestClient.convertStreamToString(instream);
					JSONObject json = new JSONObject(result);
					// The first response only decides between the not-found toast and the full
					// parse; on a negative result nothing on screen is changed.
					int result1 = json.getInt("result");
					if (result1 < 0) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"查无此记录！", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// 再次请求，读取完整的店铺详情
						HttpResponse respone1 = httpclient.execute(httppost);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(respone1.getEntity()
										.getContent()));

						// Lines are joined without separators, which the JSON parse below
						// tolerates.
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) {
							builder.append(s);
						}
						JSONObject jsonObject = new JSONObject(
								builder.toString());
						JSONObject infodetail = jsonObject
								.getJSONObject("shopinfo");
						// Only element 0 is displayed; the full list is left to Phbdppl_Activity.
						pl = infodetail.getJSONArray("pl");
						JSONArray jArray = pl;

						// With no comments, the reply block is hidden, and collapsing the panel
						// also hides ll_pl2 and shows a toast.
						if (jArray.length() == 0) {

							LinearLayout ll_replay = (LinearLayout) findViewById(R.id.ll_replay);
							ll_replay.setVisibility(View.GONE);
							ll_pl.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {

									ll_pl.setVisibility(View.GONE);
									rl_pl.setVisibility(View.VISIBLE);
									LinearLayout ll_pl2 = (LinearLayout) findViewById(R.id.ll_pl2);
									ll_pl2.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"暂无评论", Toast.LENGTH_SHORT).show();
								}

							});

						} else {

							JSONObject json_data = pl.getJSONObject(0);
							findViewById(R.id.ll_pl2).setVisibility(View.VISIBLE);
							plinfo = (TextView) findViewById(R.id.plinfo);
							plinfo.setText(json_data.getString("content"));
							pltime = (TextView) findViewById(R.id.pltime);
							pltime.setText(json_data.getString("input_date"));
							pluser = (TextView) findViewById(R.id.pluser);
							pluser.setText(json_data.getString("usernick"));

							// The reply block shows only when the reply text is non-empty and its
							// date is not the all-zero placeholder.
							if (json_data.getString("hfcontent").equals("")
									|| json_data.getString("hf_date").equals(
											"0000-00-00 00:00:00")) {

								LinearLayout ll_replay = (LinearLayout) findViewById(R.id.ll_replay);
								ll_replay.setVisibility(View.GONE);
							} else {
								findViewById(R.id.ll_replay).setVisibility(View.VISIBLE);
							}

							ll_pl.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {

									ll_pl.setVisibility(View.GONE);
									rl_pl.setVisibility(View.VISIBLE);

								}

							});
							// Opens the full comment list with the same four identifiers this
							// screen received.
							LinearLayout ll_pl_more = (LinearLayout) findViewById(R.id.ll_pl_more);
							ll_pl_more.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Bundle bundle = new Bundle();// 创建Bundle对象
									bundle.putString("phb_id", get_phb_id);
									bundle.putString("phb_name", get_phb_name);
									bundle.putString("shop_id", get_shop_id);
									bundle.putString("shop_name", get_shop_name);
									Intent i = new Intent(
											Phbdpxq_Activity.this,
											Phbdppl_Activity.class);
									i.putExtras(bundle);
									startActivity(i);
								}
							});
						}

						shop_name = (TextView) findViewById(R.id.shop_name);
						shop_name.setText(infodetail.getString("shop_name"));
						shop_addr = (TextView) findViewById(R.id.shop_addr);
						shop_addr.setText("地址:" + infodetail.getString("shop_addr"));
						// Saved separately because the share text needs the bare address, without
						// the label prefix.
						get_shop_addr = infodetail.getString("shop_addr");
						rq_num = (TextView) findViewById(R.id.tv_rqzs);
						rq_num.setText("人气指数:" + infodetail.getString("rq_num"));
						dp_num = (TextView) findViewById(R.id.tv_dpzs);
						dp_num.setText("点评指数:" + infodetail.getString("dp_num"));
						tv_pl = (TextView) findViewById(R.id.tv_pl);
						// The comment count label reuses dp_num, the same value as the index line
						// above.
						String pls = infodetail.getString("dp_num");
						tv_pl.setText("评论(" + pls + ")");
						dp_rbly = (TextView) findViewById(R.id.tv_rbly);
						dp_rbly.setText(infodetail.getString("dp_rbly"));
						rb_pf = (RatingBar) findViewById(R.id.rb_pf);
						// Android's org.json getString returns the text "null" for a JSON null,
						// which is the case handled here. For example, "4.36" gives df_pf 4.36 and
						// s_df_pf "4.4", since round(43.6) is 44 and 44 / 10 is 4.4.
						if (infodetail.getString("dp_pf").equals(null)
								|| infodetail.getString("dp_pf")
										.equals("null")) {
							df_pf = 5.0f;
							s_df_pf = "5";
						} else {
							df_pf = Float.parseFloat(infodetail
									.getString("dp_pf"));
							s_df_pf = String.valueOf(Math.round(Float
									.parseFloat(infodetail.getString("dp_pf")) * 10) / (float) 10);


						}
						rb_pf.setRating(df_pf);
						// With no logo, a placeholder is shown and full_img_url keeps its previous
						// value, which is null on a first load.
						if (infodetail.getString("shop_logo").equals("")) {
							img_url = "http://www.shopguide.example/images/nopic.jpg";
						} else {
							img_url = "http://www.shopguide.example/getImage.php?type=2&fname="
									+ infodetail.getString("shop_logo")
									+ "&w=210&h=144";
							full_img_url = "http://www.shopguide.example/pics/corp/"
									+ infodetail.getString("shop_logo");
						}
						// The bitmap is fetched before the ImageView is updated, so this handler
						// returns only after the image download.
						Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);
						imageView = (ImageView) findViewById(R.id.shop_logo);

						imageView.setImageBitmap(bitmap);
						// Passes full_img_url, which is null when no logo has been loaded, to the
						// full-screen picture view.
						imageView.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Bundle bundle = new Bundle();// 创建Bundle对象
								bundle.putString("img_url", full_img_url);
								Intent i = new Intent(Phbdpxq_Activity.this,
										ShowPic_Activity.class);
								i.putExtras(bundle);
								startActivity(i);
							}
						});

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Hides the loading overlay after success, a not-found result or an exception.
				findViewById(android.R.id.empty).setVisibility(View.GONE);

			}
		}

		/**
		 * Works like ShopclickHandler.sleep: a pending load is dropped so only the latest call
		 * fetches.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

}
