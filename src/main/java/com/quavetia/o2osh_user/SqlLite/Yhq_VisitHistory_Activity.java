/*
 * Shows the locally stored history of viewed yhq entries, newest first, and opens
 * YhqDetail_Activity for a tapped row. onCreate shows the empty view as a loading marker and
 * queues a message for one second later. When that message arrives, the handler opens the database
 * and reads every row of yhq_history. It fetches one bitmap per row, fills listItem, and then
 * calls getYhqList to build the adapter and click listener before attaching the adapter to the
 * list.
 */
package com.quavetia.o2osh_user.SqlLite;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quavetia.o2osh_user.Function.GetHttpImage;
import com.quavetia.o2osh_user.Login_Activity;
import com.quavetia.o2osh_user.R;
import com.quavetia.o2osh_user.YhqDetail_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;

public class Yhq_VisitHistory_Activity extends ListActivity {
	SQLiteDatabase db;
	int TIMEOUT_MILLISEC = 10000; // = 10 seconds
	HttpPost httppost;
	String img_url;
	/**
	 * Reused for every click; each tap overwrites "yhq_id" before the bundle is copied into the
	 * Intent.
	 */
	Bundle bundle = new Bundle();
	ListView listView ;
	SimpleAdapter listItemAdapter;
	/**
	 * One map per history row, keyed by the adapter's from-keys plus "yhq_id", which no view shows
	 * but the click listener reads.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	TextView tvTitle;
	
	private YhqHisListHandler mYhqHisListHandler = new YhqHisListHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		
		tvTitle=(TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.yhq_history);

		// The empty view serves as a loading indicator until the handler's finally block hides it.
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		
		// The handler lives on this thread, so the message is handled only after onCreate returns;
		// listItem is assigned below before it is used.
		mYhqHisListHandler.sleep(1000);
		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		listView = (ListView) findViewById(android.R.id.list);

		//须先初始化ArrayList，否则Handler中的listItem.add为空指针
		listItem = new ArrayList<HashMap<String, Object>>();
	}

	public void getYhqList() {
		try {
			/* 载入listItem、listItemAdapter */
			listItemAdapter = new SimpleAdapter(this, listItem, // listItem数据源
							R.layout.yhq_his_list_text, // ListItem的XML实现
							new String[] { "yhq_name", "yhq_pic", "corp_name", "yhq_expire_date","visit_date"},
							new int[] { R.id.yhq_name, R.id.yhq_pic, R.id.corp_name,R.id.yhq_expire_date,R.id.visit_date });
			// Returns true only for a Bitmap going into an ImageView; for the text fields it
			// returns false, so SimpleAdapter does its own binding.
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean bind = false;
					if (view instanceof ImageView && data instanceof Bitmap) {
						ImageView iv = (ImageView) view;
						Bitmap bm = (Bitmap) data;
						iv.setImageBitmap(bm);
						bind = true;
					}
					return bind;
				}
			});

			/* 增加事件监听  */
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,// 当被单击时触发此方法
						View v, int location, long id) {
					ListView listView = (ListView) parent;
					// The item is the same map the handler put into listItem at this position.
					HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(location);
					String yhq_id = (String) map.get("yhq_id");
					bundle.putString("yhq_id", yhq_id);
					Intent i = new Intent(Yhq_VisitHistory_Activity.this,YhqDetail_Activity.class);
					i.putExtras(bundle);
					startActivity(i);
				}
			});
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	}
	
	class YhqHisListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
				try {
					db=openDatabase();
					// Ordering by _id descending puts the most recently inserted visit at the top.
					Cursor cursor = db.rawQuery("select * from yhq_history order by _id desc", null);
					
					if(cursor.getCount() > 0){
						findViewById(R.id.no_result).setVisibility(View.GONE);
					} else {
						findViewById(R.id.no_result).setVisibility(View.VISIBLE);
						// Returning here still runs the finally block, so the loading view is
						// hidden even when there are no rows.
						return;
					}
					while(cursor.moveToNext()){
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Columns are read by index: 1 id, 2 name, 3 corp, 4 expiry, 5 visit
							// date, 6 picture file name. An empty file name falls back to a fixed
							// placeholder image URL.
							if(cursor.getString(6).equals("")){
								img_url="http://www.shop.example/images/nopic.jpg";
							}else{
								img_url = "http://www.shop.example/getImage.php?type=1&fname="+ cursor.getString(6);
							}

							Bitmap bitmap = null;
							// The download finishes before the row is added, so every image is
							// fetched before the list appears.
							bitmap = GetHttpImage.getHttpBitmap(img_url);

							map.put("yhq_id", cursor.getString(1));
							map.put("yhq_name", cursor.getString(2));
							map.put("corp_name", "来自：" + cursor.getString(3));
							map.put("yhq_expire_date", "有效期：" + cursor.getString(4));
							map.put("visit_date", "上次浏览：" + cursor.getString(5));
							map.put("yhq_pic", bitmap);
							
							listItem.add(map);
					}
					// 退出循环后关闭cursor
					cursor.close();
					db.close();
					// The adapter is built only after all rows are in listItem, because it binds
					// to that same list.
					getYhqList(); 
					listView.setAdapter(listItemAdapter);
				} catch (Exception e) {
					 e.printStackTrace();
				} finally {
					findViewById(android.R.id.empty).setVisibility(View.GONE);
				}
		
		}
		//毫秒后开始发送消息
		public void sleep(long delayMillis) {
			// Drops any pending message 0 first, so at most one load is queued at a time.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		

	}
	/**
	 * Builds the path from Login_Activity's constants and creates the folder if needed. On first
	 * use it copies the bundled o2o_view_history resource into place in 8 KB chunks; an existing
	 * file is opened as it is, so its rows are kept. If anything throws, it returns null.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase dbs = null;
		try {
			String databaseFilename = Login_Activity.DATABASE_PATH + "/"
					+ Login_Activity.DATABASE_FILENAME;
			File dir = new File(Login_Activity.DATABASE_PATH);
			if (!dir.exists())
				dir.mkdir();
			if (!(new File(databaseFilename)).exists()) {
				// 获得封装数据库文件的InputStream对象
				InputStream is = getResources().openRawResource(
						R.raw.o2o_view_history);
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[8192];
				int count = 0;
				// 开始复制数据库文件
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close(); // Close streams
			}
			dbs = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		} catch (Exception e) {
		}
		return dbs;
	}
	
}
