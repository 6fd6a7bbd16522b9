/*
 * Lets the user edit the text passed in as rbly for one shop and save it. onCreate reads the ids
 * and the shop name from the intent, reuses the dpphbdp layout with new labels and prefills the
 * text field. Saving trims the text, rejects it if empty, shows a progress dialog and schedules
 * XgrblyHandler. The handler posts member_id, phb_id, shop_id and the text as JSON. A result of
 * zero or more sends the text back as the xgrbly extra with RESULT_OK and closes the screen.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 修改入榜理由：保存后把新的理由作为 xgrbly 返回给排行榜店铺详情。
 */
public class Xgrbly_Activity extends Activity {

	/**
	 * Copied from the intent. get_rbly is overwritten with the trimmed input on each save tap, and
	 * that value is what the handler sends and returns.
	 */
	String get_shop_id, get_phb_id, get_shop_name, get_rbly;
	TextView et_comment;
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Shown on each save and dismissed in the handler's finally block, so it closes after success,
	 * failure or an exception.
	 */
	private ProgressDialog progressdialog;
	private XgrblyHandler mXgrblyHandler = new XgrblyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		get_shop_id = bundle.getString("shop_id");
		get_phb_id = bundle.getString("phb_id");
		get_shop_name = bundle.getString("shop_name");
		get_rbly = bundle.getString("rbly");
		setContentView(R.layout.dpphbdp);

		TextView tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("修改入榜理由");
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(get_shop_name);
		TextView top_title2 = (TextView) findViewById(R.id.top_title2);
		top_title2.setText("入榜理由：");

		et_comment = (TextView) findViewById(R.id.et_comment);
		et_comment.setText(get_rbly);

		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		// Back and cancel share one listener. Neither sets a result, so the caller gets
		// RESULT_CANCELED.
		findViewById(R.id.topbar_btnReturn).setOnClickListener(close);
		findViewById(R.id.btn_cancel).setOnClickListener(close);

		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setText("保存");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Because of the trim, input made only of spaces counts as empty.
				get_rbly = et_comment.getText().toString().trim();
				if (get_rbly.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入入榜理由", Toast.LENGTH_SHORT).show();
				} else {
					progressdialog = ProgressDialog.show(Xgrbly_Activity.this, "请等待...", "正在保存入榜理由...");
					// sleep replaces a save that is still pending, so repeated taps within one
					// second send a single request.
					mXgrblyHandler.sleep(1000);
				}
			}
		});
	}

	class XgrblyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				// member_id comes from the static Login_Activity.member_id, not from this screen's
				// intent.
				json.put("member_id", Login_Activity.member_id);
				json.put("phb_id", get_phb_id);
				json.put("shop_id", get_shop_id);
				json.put("rbly", get_rbly);
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				HttpPost request = new HttpPost("http://api.localshops.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/phb_xgrbly.php");
				request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				request.setHeader("json", json.toString());
				HttpResponse response = httpclient.execute(request);
				// The reply must be a JSON object with an integer result, or the catch below takes
				// over.
				JSONObject json1 = new JSONObject(RestClient.convertStreamToString(response.getEntity().getContent()));
				// Only negative results count as failure; zero and above are success.
				if (json1.getInt("result") < 0) {
					Toast.makeText(getApplicationContext(), "修改入榜理由失败，请重试！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "修改入榜理由成功！", Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("xgrbly", get_rbly);
					// setResult comes before finish so the caller receives the new text.
					setResult(RESULT_OK, data);
					finish();
				}
			} catch (Exception e) {
				// Network and parse errors are only printed. No toast is shown and the screen
				// stays open.
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}

		public void sleep(long delayMillis) {
			// Drops any save still waiting, then queues one after the delay.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
