/*
 * Lets the user shoot or pick one picture of a shop, give it a title and one of four types, and
 * post it as a Base64 JPEG inside a JSON body. onActivityResult stores the decoded image in the
 * bitmap field. The upload button checks bitmap, title and type in that order, then shows a
 * progress dialog and schedules UploadHandler one second later. The handler runs on the main
 * looper, builds the request from the fields, and dismisses the dialog however the attempt ends.
 * It closes the screen only when the server answers success.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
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
 * Uploads a photo of a shop (extras corp_id, shop_id): take it with the camera or pick it from the
 * gallery, give it a title and a type, upload it. It then shows in the shop's photos tab.
 */
public class Camera_Activity extends Activity {

	/**
	 * These request codes let onActivityResult tell the two sources apart: a camera result carries
	 * a thumbnail in the data extra, while a gallery result carries a content URI.
	 */
	static final int REQUEST_SHOOT = 1;
	static final int REQUEST_SDFILE = 2;
	// 图片类型：环境、食物、个性、其他
	static final String[] PICTYPES = { "1", "2", "3", "9" };

	String get_corp_id, get_shop_id;
	/**
	 * Set by the type dialog and by the upload button. The button lets the handler run only when
	 * pictitle is non-empty and pictype is not null, and the handler reads both without further
	 * checks.
	 */
	String pictype, pictitle;
	Bitmap bitmap;
	TextView tvTitle;
	ImageView camera_pic;
	EditText et_pictitle;
	Button btn_pictype;
	private ProgressDialog progressdialog;
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	/**
	 * Created during activity construction on the main thread, so handleMessage, including its
	 * network call, runs on the UI thread.
	 */
	private UploadHandler mUploadHandler = new UploadHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		get_corp_id = bundle.getString("corp_id");
		get_shop_id = bundle.getString("shop_id");
		setContentView(R.layout.camera);

		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.shootandupload);
		camera_pic = (ImageView) findViewById(R.id.camera_pic);
		et_pictitle = (EditText) findViewById(R.id.et_pictitle);

		((Button) findViewById(R.id.topbar_btnReturn)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 拍照
		((Button) findViewById(R.id.btn_shoot)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SHOOT);
			}
		});

		// 从相册选择
		((Button) findViewById(R.id.btn_uploadsdfile)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_SDFILE);
			}
		});

		// 选择图片类型
		btn_pictype = (Button) findViewById(R.id.btn_pictype);
		btn_pictype.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String[] names = { getString(R.string.pictype_hj), getString(R.string.pictype_sw), getString(R.string.pictype_gx), getString(R.string.pictype_qt) };
				new AlertDialog.Builder(Camera_Activity.this).setTitle(R.string.btn_pictype)
						.setItems(names, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog index maps straight into PICTYPES, so the four names
								// must stay in the same order; picking the second entry stores
								// "2".
								pictype = PICTYPES[which];
								btn_pictype.setText(names[which]);
							}
						}).show();
			}
		});

		// 上传
		((Button) findViewById(R.id.btn_upload)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pictitle = et_pictitle.getText().toString().trim();
				if (bitmap == null) {
					Toast.makeText(getApplicationContext(), "请先拍照或选择图片", Toast.LENGTH_SHORT).show();
				} else if (pictitle.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入图片标题", Toast.LENGTH_SHORT).show();
				} else if (pictype == null) {
					Toast.makeText(getApplicationContext(), "请选择图片类型", Toast.LENGTH_SHORT).show();
				} else {
					// The actual upload starts one second later through the handler, whose finally
					// block dismisses this dialog.
					progressdialog = ProgressDialog.show(Camera_Activity.this, "请等待...", "正在上传图片...");
					mUploadHandler.sleep(1000);
				}
			}
		});
	}

	// 相机返回缩略图(data)，相册返回图片地址
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no intent, leaves any earlier bitmap in place.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_SHOOT) {
				// The capture intent is started without an output file, so the result holds only a
				// small thumbnail Bitmap under the data key.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUEST_SDFILE) {
				InputStream is = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for content that is not an image. The view is then
				// cleared, and the upload button refuses with its first toast.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			camera_pic.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片读取失败！", Toast.LENGTH_SHORT).show();
		}
	}

	class UploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Compressed as JPEG at quality 85. The bytes are then Base64 encoded with NO_WRAP
				// so the string carries no line breaks inside the JSON value.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);

				JSONObject json = new JSONObject();
				json.put("member_id", Login_Activity.member_id);
				json.put("shop_id", get_shop_id);
				json.put("corp_id", get_corp_id);
				json.put("pictitle", pictitle);
				json.put("pictype", pictype);
				json.put("picdata", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpClient client = new DefaultHttpClient(httpParameters);

				// 图片放在正文里，不再复制到json头
				HttpPost request = new HttpPost("http://api.shop-guide.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/o2osh_tpUpload.php");
				request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));

				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				// If the response has no body, neither toast appears and the screen stays open.
				if (entity != null) {
					// The reader adds a newline after every line, so newlines are stripped before
					// the exact match against success; any other reply text counts as a failure.
					String resStr = RestClient.convertStreamToString(entity.getContent()).replace("\n", "");
					if (resStr.equals("success")) {
						Toast.makeText(getApplicationContext(), "图片上传成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "上传失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "上传失败，请重试！", Toast.LENGTH_SHORT).show();
			} finally {
				// The finally block closes the dialog after every attempt, whether it succeeded,
				// failed or threw.
				progressdialog.dismiss();
			}
		}

		public void sleep(long delayMillis) {
			// Dropping the pending message first means that several taps within the one second
			// delay trigger a single upload.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
