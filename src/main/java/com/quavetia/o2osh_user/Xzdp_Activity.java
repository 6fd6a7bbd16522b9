/*
 * Reuses Rqdplb_Activity's shop search list to add shops to one list. onCreate reads phb_id,
 * member_id and phb_name, then runs the parent's onCreate. The setContentView override swaps in
 * the xzdp layout. onCreate then replaces the parent's adapter with TjdpAdapter, whose rows ask
 * for confirmation and then schedule TjdpHandler to post the shop. A success sets change to "1",
 * and every call to finish returns change with RESULT_OK.
 */
package com.quavetia.o2osh_user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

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
 * 选择店铺：人气店铺的搜索列表（Rqdplb_Activity），点击店铺加入我的排行榜。
 * 返回时带回 change，"1" 表示加入过店铺。
 */
public class Xzdp_Activity extends Rqdplb_Activity {

	/**
	 * change stays "0" until an add succeeds. add_shop_id holds the last tapped row's shop and is
	 * what the handler sends.
	 */
	String phb_id, member_id, phb_name, add_shop_id, change = "0";
	private ProgressDialog progressdialog;
	private TjdpHandler mTjdpHandler = new TjdpHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so these fields are set while the parent's onCreate runs.
		Bundle bundle = getIntent().getExtras();
		phb_id = bundle.getString("phb_id");
		member_id = bundle.getString("member_id");
		phb_name = bundle.getString("phb_name");
		super.onCreate(savedInstanceState);

		tvTitle.setText("选择店铺");
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(phb_name);
		// Replaced only when listItem exists. The new adapter wraps the same listItem and is
		// stored in the inherited adapter field.
		if (listItem != null) {
			adapter = new TjdpAdapter(this, listItem);
			((XListView) findViewById(R.id.xListView)).setAdapter(adapter);
		}
	}

	//列表页换成选择店铺页（含同样的搜索和列表）
	@Override
	public void setContentView(int layoutResID) {
		// Every setContentView(int) call on this activity, the parent's included, shows xzdp; the
		// argument is ignored.
		super.setContentView(R.layout.xzdp);
	}

	@Override
	public void finish() {
		// setResult runs before super.finish, so back, the return button and any other finish call
		// all report change.
		Intent data = new Intent();
		data.putExtra("change", change);
		setResult(RESULT_OK, data);
		super.finish();
	}

	//点击店铺：确认后加入排行榜
	class TjdpAdapter extends ListViewAdapter {
		public TjdpAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
			super(context, arraylist);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The listener is set on the row view itself, so that view takes the tap.
			View itemView = super.getView(position, convertView, parent);
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// position is final, so each listener reads the row it was built for.
					add_shop_id = data.get(position).get("shop_id");
					new AlertDialog.Builder(Xzdp_Activity.this)
					.setTitle("添加店铺")
					.setMessage("确定将" + data.get(position).get("shop_name") + "加入排行榜吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progressdialog = ProgressDialog.show(Xzdp_Activity.this, "请等待...", "正在添加店铺...");
							mTjdpHandler.sleep(1000);
						}
					})
					.setNegativeButton("取消", null).show();
				}
			});
			return itemView;
		}
	}

	class TjdpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", member_id);
				json.put("phb_id", phb_id);
				json.put("shop_id", add_shop_id);
				HttpParams httpParams = new BasicHttpParams();
				// TIMEOUT_MILLISEC is not declared here, so it comes from the parent class.
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				HttpPost request = new HttpPost("http://api.shopapp.example/o2o_App/shopapp_user_multi/android/phpWebservice_V2/kkxc/phb_tjphbdp.php");
				request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				request.setHeader("json", json.toString());
				HttpResponse response = httpclient.execute(request);
				// The reply must be a JSON object with an integer result; a negative value means
				// the add was refused.
				JSONObject json1 = new JSONObject(RestClient.convertStreamToString(response.getEntity().getContent()));
				if (json1.getInt("result") < 0) {
					Toast.makeText(getApplicationContext(), "添加失败：店铺已在排行榜中，或已满20家", Toast.LENGTH_SHORT).show();
				} else {
					// A single success makes finish report "1", even if later adds fail.
					change = "1";
					Toast.makeText(getApplicationContext(), "添加店铺成功！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the dialog opened on confirm, whatever the outcome.
				progressdialog.dismiss();
			}
		}

		public void sleep(long delayMillis) {
			// Drops any pending add, then queues one after the delay.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
