/*
 * Creates a new list from a name and an optional category. onCreate schedules FlHandler, which
 * loads category ids and names into the parallel arrays flid and flname. The category button lists
 * flname in a dialog, and picking an entry stores its id in catalog. Saving trims the name,
 * rejects it if empty, and schedules XjphbHandler to post member_id, the name and catalog through
 * postJson. On a result of zero or more it starts Wdmsphb_Activity with FLAG_ACTIVITY_CLEAR_TOP
 * and closes itself.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建美食排行榜：输入名称、选择分类，保存为未发布的排行榜，然后回到我的美食排行榜。
 */
public class Xjmsphb_Activity extends Activity {

	/**
	 * catalog starts empty, so saving without picking a category sends an empty catalog_id.
	 */
	String get_member_id, phb_name, catalog = "";
	/**
	 * Parallel arrays: flname[i] is shown in the dialog and flid[i] is the id stored when entry i
	 * is picked. Both stay null until the category load allocates them.
	 */
	String flid[], flname[];
	EditText et_phb;
	Button et_lb;
	/**
	 * Used as both the connect and read timeout in postJson.
	 */
	int TIMEOUT_MILLISEC = 10000;
	private ProgressDialog progressdialog;
	private FlHandler mFlHandler = new FlHandler();
	private XjphbHandler mXjphbHandler = new XjphbHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launching intent must carry extras with member_id. It is sent on save and passed on
		// to Wdmsphb_Activity.
		get_member_id = getIntent().getExtras().getString("member_id");
		setContentView(R.layout.xjmsphb);

		TextView tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("新建美食排行榜");

		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		et_phb = (EditText) findViewById(R.id.et_phb);

		//选择分类
		et_lb = (Button) findViewById(R.id.filter);
		et_lb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(Xjmsphb_Activity.this)
				.setTitle("请选择分类")
				.setItems(flname, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index into flname. Tapping the second entry stores
						// flid[1] and shows flname[1] on the button.
						catalog = flid[which];
						et_lb.setText(flname[which]);
					}
				})
				.setNegativeButton("取消", null).show();
			}
		});

		//新建
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				phb_name = et_phb.getText().toString().trim();
				if (phb_name.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入排行榜名称", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog stays up until XjphbHandler's finally block dismisses it.
					progressdialog = ProgressDialog.show(Xjmsphb_Activity.this, "请等待...", "正在新建排行榜...");
					mXjphbHandler.sleep(1000);
				}
			}
		});

		// The category load runs one second after the screen is built. Until it finishes, flid and
		// flname are null.
		mFlHandler.sleep(1000);
	}

	/** 发送JSON，返回结果JSON */
	JSONObject postJson(String url, JSONObject json) throws Exception {
		// Shared by both handlers. It posts the JSON both as a UTF-8 body and as a json header,
		// with the same timeout for connecting and reading, then parses the whole reply as one
		// JSON object. Network and parse failures propagate to the caller's catch.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost request = new HttpPost(url);
		request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
		request.setHeader("json", json.toString());
		HttpResponse response = httpclient.execute(request);
		return new JSONObject(RestClient.convertStreamToString(response.getEntity().getContent()));
	}

	//获取分类
	class FlHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Sends an empty JSON object. The reply must hold a phbfllist array of objects,
				// each with id and name.
				JSONArray jArray = postJson("http://app.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/phbfl.php", new JSONObject()).getJSONArray("phbfllist");
				// Both arrays are sized from the reply before filling, so an empty list gives
				// zero-length arrays.
				flid = new String[jArray.length()];
				flname = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					flid[i] = jArray.getJSONObject(i).getString("id");
					flname[i] = jArray.getJSONObject(i).getString("name");
				}
			} catch (Exception e) {
				// A failed load is only printed and is not retried.
				e.printStackTrace();
			}
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	//新建排行榜
	class XjphbHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", get_member_id);
				json.put("phb_name", phb_name);
				json.put("catalog_id", catalog);
				// Negative means failure; zero and above count as success.
				int result = postJson("http://app.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/phb_xjphb.php", json).getInt("result");
				if (result < 0) {
					Toast.makeText(getApplicationContext(), "新建排行榜失败！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "新建排行榜成功！", Toast.LENGTH_SHORT).show();
					//重新打开我的美食排行榜，显示新建的排行榜
					Intent i = new Intent(Xjmsphb_Activity.this, Wdmsphb_Activity.class);
					i.putExtra("member_id", get_member_id);
					// FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing
					// Wdmsphb_Activity in the task, so the list screen is started fresh instead of
					// being stacked a second time.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the dialog shown on save always closes.
				progressdialog.dismiss();
			}
		}

		public void sleep(long delayMillis) {
			// Drops any pending save, then queues one after the delay.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
