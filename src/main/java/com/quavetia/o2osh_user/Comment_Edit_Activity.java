/*
 * Collects a comment of at least four characters about one shop and posts it as JSON together with
 * the member, shop and corp ids. The ok button shows a progress dialog and schedules
 * CommentHandler one second later. The handler posts from the main thread and dismisses the dialog
 * in finally; on a success reply it sets RESULT_OK and closes. Cancel and return both close
 * without setting a result.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import org.apache.http.HttpEntity;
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
 * Writes a comment (without picture) on a shop; extras shop_id and corp_id. Started for result by
 * Comment_Activity, which reloads its list when this finishes.
 */
public class Comment_Edit_Activity extends Activity {

	String get_corp_id;
	String get_shop_id;
	String get_comment;
	TextView tvTitle;
	TextView et_comment;
	private ProgressDialog progressdialog;
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	private CommentHandler mCommentHandler = new CommentHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getIntent().getExtras();//得到传过来的bundle
		get_shop_id = bundle.getString("shop_id");
		get_corp_id = bundle.getString("corp_id");

		setContentView(R.layout.comment_edit);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.comment_edit);

		// One listener is shared by the top-bar return button and the cancel button, so both
		// finish without setting a result.
		OnClickListener close = new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		((Button) findViewById(R.id.topbar_btnReturn)).setOnClickListener(close);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(close);

		// 确定：点评太短不发送
		et_comment = (TextView) findViewById(R.id.et_comment);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				get_comment = et_comment.getText().toString().trim();
				// The length is counted after trim, so three letters padded with spaces are still
				// refused.
				if (get_comment.length() < 4) {
					Toast.makeText(getApplicationContext(), "亲，请多点评几句吧...", Toast.LENGTH_SHORT).show();
				} else {
					progressdialog = ProgressDialog.show(Comment_Edit_Activity.this, "请等待...", "正在发布点评...");
					// Calling sleep again before the delay ends replaces the pending message, so
					// only one post is sent.
					mCommentHandler.sleep(1000);
				}
			}
		});
	}

	class CommentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = new JSONObject();
				// member_id is read from Login_Activity's static field at send time, not when the
				// screen opened.
				json.put("member_id", Login_Activity.member_id);
				json.put("shop_id", get_shop_id);
				json.put("corp_id", get_corp_id);
				json.put("content", get_comment);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpClient client = new DefaultHttpClient(httpParameters);

				String url = "http://api.backend.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_comment_nopic.php";
				HttpPost request = new HttpPost(url);
				request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				// The same JSON text is sent both as the body and in a header named json.
				request.setHeader("json", json.toString());

				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String resStr = RestClient.convertStreamToString(instream).replace("\n", "");
					// Newlines are removed first because the reader appends one after each line;
					// only the exact reply success counts.
					if (resStr.equals("success")) {
						Toast.makeText(getApplicationContext(), "评论发布成功！", Toast.LENGTH_SHORT).show();
						// The result is set before finish so that the starting screen receives a
						// success result.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "发布失败，请重新输入！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Errors here are only printed and the user sees no toast; the finally block still
				// closes the dialog.
				e.printStackTrace();
			} finally {
				progressdialog.dismiss();
			}
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
