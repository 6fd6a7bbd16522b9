/*
 * Lists the logged-in member's uploaded pictures one category at a time and lets the user delete
 * one. Four category tabs set pictypeNo and reset startnum, then schedule PicsListHandler. That
 * handler posts a request built from member_id, pictypeNo, startnum and number, and hands the
 * returned "posts" array to getPicsList, which appends rows to listItem and advances startnum.
 * Tapping a row stores its picid and, after confirmation, schedules delMypiclHandler, whose
 * success path clicks the active tab again to reload from the start. Both handlers run their HTTP
 * calls inside handleMessage, on the thread that created them, which is the main thread here.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.GetHttpImage;
import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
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

public class Usercenter_Mypics_Activity extends Activity implements XListView.IXListViewListener {
	TextView tvTitle,pictype_hj,pictype_sw,pictype_gx,pictype_qt;
	/**
	 * Used as both the connect timeout and the socket read timeout of every request in this class,
	 * in milliseconds.
	 */
	int TIMEOUT_MILLISEC = 10000; //10秒
	/**
	 * Backing list shared with listItemAdapter: getPicsList appends to it and a tab click clears
	 * it, and each is followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter listItemAdapter;
	/**
	 * pictypeNo is the category code sent to the server ("1", "2", "3" or "9"). picid is set by a
	 * row tap and read later by the delete handler. pictype and img_url are scratch values
	 * rewritten for each row in getPicsList.
	 */
	String pictypeNo,pictype,picid,img_url;
	/**
	 * number is the page size sent as limitnum, and startnum is the offset of the next page: a tab
	 * click resets it to 0 and each parsed page raises it by 20.
	 */
	Integer number = 20;
	Integer startnum = 0;
	HttpPost httppost;
	private XListView mListView;
	private ProgressDialog progressdialog;
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.usercenter_mypics);
		
		tvTitle = (TextView)this.findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.tp_list);
		//是否有网络连接
		if(O2osh_userApp.isConnectInternet==false){
            this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            this.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
            this.findViewById(R.id.loadingText).setVisibility(View.GONE);
            this.findViewById(R.id.connText).setVisibility(View.VISIBLE);
		}else{
	        //添加监听
	        pictype_hj=(TextView)this.findViewById(R.id.pictype_hj);
	        pictype_sw=(TextView)this.findViewById(R.id.pictype_sw);
	        pictype_gx=(TextView)this.findViewById(R.id.pictype_gx);
	        pictype_qt=(TextView)this.findViewById(R.id.pictype_qt);
	        pictype_hj.setOnClickListener(onClickListener);
	        pictype_sw.setOnClickListener(onClickListener);
	        pictype_gx.setOnClickListener(onClickListener);
	        pictype_qt.setOnClickListener(onClickListener);
	        // Defaults to the first category with its tab highlighted, the same state a click on
	        // pictype_hj produces.
	        pictypeNo="1";
	        this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	        pictype_hj.setBackgroundResource(R.drawable.selector_checkin_button);
	        pictype_hj.setTextColor(Color.WHITE);
	    	pictype_sw.setBackgroundColor(Color.TRANSPARENT);
	    	pictype_sw.setTextColor(Color.BLACK);
	    	pictype_gx.setBackgroundColor(Color.TRANSPARENT);
	    	pictype_gx.setTextColor(Color.BLACK);
	    	pictype_qt.setBackgroundColor(Color.TRANSPARENT);
	    	pictype_qt.setTextColor(Color.BLACK);
	    	// sleep drops any pending load before scheduling, so this call is cancelled by the
	    	// second sleep(1000) below and only one load runs, about a second after that later
	    	// call.
	    	mPicsListHandler.sleep(1000); 
	    	//返回按钮
	    	Button btnReturn = (Button)this.findViewById(R.id.topbar_btnReturn);
	    	btnReturn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Usercenter_Mypics_Activity.this.finish();
	            }
	        });
	    	//listview生成
			this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			listItem = new ArrayList<HashMap<String, Object>>();
			mPicsListHandler.sleep(1000);
			mListView = (XListView) this.findViewById(R.id.xListView);
			// 建立适配器
			listItemAdapter = new SimpleAdapter(this,listItem,
			        R.layout.usercenter_mypics_text,
			        new String[] {"picname", "pictitle","pictype","picinput_date"},
			        new int[] {R.id.picname, R.id.pictitle, R.id.pictype,R.id.picinput_date}
			    );
	        // 为ListView适配器添加ViewBinder，进行Bitmap对象到ImageView的图像设置操作
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					// Returning false for anything other than an ImageView given a Bitmap leaves
					// SimpleAdapter's default binding in place for the text fields.
					boolean bRet = false;
					if (view instanceof ImageView && data instanceof Bitmap) {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap((Bitmap) data);
						bRet = true;// 必须返回true，否则不会有图像显示
					}
					return bRet;
				}
			});
	        mListView.setAdapter(listItemAdapter);
	        // Only loading more at the bottom is used, and onRefresh is empty.
	        mListView.setPullRefreshEnable(false);//禁止下拉刷新
	        //ListView添加点击监听
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
					ListView listView = (ListView) parent;
					// Rows are the maps built in getPicsList, where "picid" holds the id string
					// from the server.
					final HashMap<String,String>itemMap = (HashMap<String, String>) listView.getItemAtPosition(position);
					// Kept in a field because the delete handler reads it when it runs, instead of
					// receiving it in its message.
					picid = itemMap.get("picid");
					new AlertDialog.Builder(Usercenter_Mypics_Activity.this)
					.setTitle("删除")
					.setMessage("确定删除此图片吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed in the finally block of
								// delMypiclHandler, so it closes whether the delete succeeds,
								// fails or throws.
								progressdialog = ProgressDialog.show(Usercenter_Mypics_Activity.this, "请等待...", "正在删除图片..");
								mdelMypiclHandler.sleep(100); 
							}
						})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface dialog, int whichButton) {
	                    
	                    }
	                	})
	                .show();
				}
			});
	    	//添加listViewListener
	        mListView.setXListViewListener(this);
			mHandler = new Handler();
	   }
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	//无结果提示
        	Usercenter_Mypics_Activity.this.findViewById(R.id.no_result).setVisibility(View.GONE);
        	Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	listItem.clear();
        	listItemAdapter.notifyDataSetChanged();
            // Each case sets its category code, highlights its own tab, clears the other three and
            // restarts paging at offset 0. For example, tapping pictype_gx sends
            // pictype=3&startnum=0.
            switch(v.getId()){
                case R.id.pictype_hj:
        	        pictypeNo="1";
        			Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	        pictype_hj.setBackgroundResource(R.drawable.selector_checkin_button);
        	        pictype_hj.setTextColor(Color.WHITE);
        	    	pictype_sw.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_sw.setTextColor(Color.BLACK);
        	    	pictype_gx.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_gx.setTextColor(Color.BLACK);
        	    	pictype_qt.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_qt.setTextColor(Color.BLACK);
			        startnum = 0;
			    	mPicsListHandler.sleep(1000); 
	                break;
                case R.id.pictype_sw:
        	        pictypeNo="2";
        			Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	        pictype_sw.setBackgroundResource(R.drawable.selector_checkin_button);
        	        pictype_sw.setTextColor(Color.WHITE);
        	    	pictype_hj.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_hj.setTextColor(Color.BLACK);
        	    	pictype_gx.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_gx.setTextColor(Color.BLACK);
        	    	pictype_qt.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_qt.setTextColor(Color.BLACK);
			        startnum = 0;
			    	mPicsListHandler.sleep(1000);
	                break;
                case R.id.pictype_gx:
        	        pictypeNo="3";
        			Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	        pictype_gx.setBackgroundResource(R.drawable.selector_checkin_button);
        	        pictype_gx.setTextColor(Color.WHITE);
        	    	pictype_hj.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_hj.setTextColor(Color.BLACK);
        	    	pictype_sw.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_sw.setTextColor(Color.BLACK);
        	    	pictype_qt.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_qt.setTextColor(Color.BLACK);
			        startnum = 0;
			        mPicsListHandler.sleep(1000); 
	                break;
                case R.id.pictype_qt:
        	        pictypeNo="9";
        			Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	        pictype_qt.setBackgroundResource(R.drawable.selector_checkin_button);
        	        pictype_qt.setTextColor(Color.WHITE);
        	    	pictype_hj.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_hj.setTextColor(Color.BLACK);
        	    	pictype_gx.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_gx.setTextColor(Color.BLACK);
        	    	pictype_sw.setBackgroundColor(Color.TRANSPARENT);
        	    	pictype_sw.setTextColor(Color.BLACK);
			        startnum = 0;
			        mPicsListHandler.sleep(1000); 
	                break;
            }
        }
    };
    
    private PicsListHandler mPicsListHandler = new PicsListHandler();
    /**
     * Loads one page for the current category. A reply containing "error" anywhere shows the
     * no-result view. Any other reply leads to the same post being executed again through
     * BasicResponseHandler, and that second body is parsed as an object holding a "posts" array.
     */
    class PicsListHandler extends Handler  {
        @Override
        public void handleMessage(Message msg) {
        	try {		
        		//发送json参数
			 	JSONObject json = new JSONObject();
			 	//防止连接服务器超时
	    	    HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
	            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
				// 生成HttpClient对象并设置参数
	    	    HttpClient httpclient = new DefaultHttpClient(httpParameters);
	    	    // Parameters travel in the query string, while the posted body and the "json"
	    	    // header carry an empty JSON object. With startnum 40 and number 20, the query
	    	    // asks for at most 20 rows starting at offset 40.
	    	    String sqlurl = "http://app.shop.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/usercenter/o2osh_mypics.php"
	    	    		+ "?member_id="+Login_Activity.member_id
	    	    		+ "&pictype="+pictypeNo
	    	    		+ "&startnum="+startnum
	    	    		+ "&limitnum="+number;
				// 生成HttpPost对象
				httppost = new HttpPost(sqlurl); 
				try {
					httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
					httppost.setHeader("json", json.toString());
					// 发送HTTP POST请求
				    //使用execute方法发送HTTP Post请求，并返回HttpResponse对象
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					//读取内容
						if (entity != null) {
							// 获取输入流
							InputStream instream = entity.getContent();
							// 转换字符串
							String result= RestClient.convertStreamToString(instream);
							// Newlines are stripped so that line breaks in the reply do not affect
							// the string checks.
							result=result.replace("\n", "");
							// 检测是否存在error字符串
							if (result.indexOf("error")>=0) {
								Usercenter_Mypics_Activity.this.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
								Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.GONE);
							} else {
								 //返回为json格式
								 Usercenter_Mypics_Activity.this.findViewById(R.id.no_result).setVisibility(View.GONE);
								 ResponseHandler<String> responseHandler = new BasicResponseHandler();
								 String response2 = httpclient.execute(httppost, responseHandler);
								 JSONObject JObject = new JSONObject(response2);
								 JSONArray jArray = JObject.getJSONArray("posts");
								 Usercenter_Mypics_Activity.this.getPicsList(jArray);
								 Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.GONE);
								}
						}
				} catch (ClientProtocolException e) {
				    e.printStackTrace();
				} catch (IOException e) {
					//网络不给力
						Usercenter_Mypics_Activity.this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
					    Usercenter_Mypics_Activity.this.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
					    Usercenter_Mypics_Activity.this.findViewById(R.id.loadingText).setVisibility(View.GONE);
					    Usercenter_Mypics_Activity.this.findViewById(R.id.connText).setVisibility(View.VISIBLE);
				    e.printStackTrace();
				}
		    } catch (Throwable e) {
		    	// JSON parse errors and any other failures are only printed, and the loading view
		    	// stays as it was.
		    	e.printStackTrace();
		    }
	    } 
	    /**
	     * Coalesces requests: any pending message 0 is dropped before a new one is scheduled, so
	     * several calls within the delay produce a single load.
	     */
	    public void sleep(long delayMillis) {   
	        this.removeMessages(0);   
	        sendMessageDelayed(obtainMessage(0), delayMillis);   
	    }   
	};  
	
	//刷新
	public void onRefresh() {   
	}
	
	//加载
	public void onLoadMore() {
    	// After one second, schedules a load of the next page at the current startnum and stops
    	// both XListView indicators. The 1 ms sleep also cancels any pending load.
    	mHandler.postDelayed( new  Runnable() {
            public  void  run() { 		    	
		    	mPicsListHandler.sleep(1); 
		        mListView.stopRefresh();
		        mListView.stopLoadMore();
            }
    	},  1000 );
    }

	/**
	 * Each element's "post" field is itself a JSON string that is parsed again. For each row the
	 * image is downloaded synchronously and stored as a Bitmap under "picname", next to the id,
	 * image URL, title, category label and date. Any exception stops the loop and is only logged;
	 * rows added before it stay in listItem, but the adapter is not notified.
	 */
	public void getPicsList(JSONArray jArray){
	  	try {
		    for (int i = 0; i < jArray.length(); i++) {
		        HashMap<String, Object> map = new HashMap<String, Object>();
		        String str=jArray.getJSONObject(i).getString("post");
		    	JSONObject jObject = new JSONObject(str);
		    	// An empty picname selects a fixed placeholder image; otherwise the name is passed
		    	// as fname to the image service.
		    	if(jObject.getString("picname").equals("")){
			    	img_url = "http://www.shop.example/images/nopic.jpg";
		    	}else {
			    	img_url = "http://www.shop.example/getImage.php?type=4&fname="+jObject.getString("picname");
		    	}
		    	Bitmap bitmap=GetHttpImage.getHttpBitmap(img_url); 
			    map.put("picid", jObject.getString("id"));
			    map.put("picurl", img_url);
	        	map.put("picname",bitmap);
			    map.put("pictitle", jObject.getString("pictitle"));
          	    // Codes other than 1, 2, 3 and 9 leave pictype unchanged, so the row shows the
          	    // label of the previous row, or "null" if none has been set yet.
          	    if (jObject.getString("pictype").equals("1")) {
          	    	pictype="环境图片";
          	    }else if (jObject.getString("pictype").equals("2")) {
          	    	pictype="食物图片";
          	    }else if (jObject.getString("pictype").equals("3")) {
          	    	pictype="个性图片";
          	    }else if (jObject.getString("pictype").equals("9")) {
          	    	pictype="其他图片";
          	    }
        	 	map.put("pictype", "类型："+pictype);
        	 	map.put("picinput_date", "时间："+jObject.getString("input_date"));
        	 	listItem.add(map);
		    }
		    //页码
		    startnum=startnum+20;
		    // A short page marks the end: a page of 20 rows keeps load-more on, and a page of 7
		    // rows turns it off. A full final page leaves it enabled.
		    if(jArray.length()<number){
		    	mListView.setPullLoadEnable(false);
		    }else{
		    	mListView.setPullLoadEnable(true);
		    }
		    listItemAdapter.notifyDataSetChanged();
	  	} catch (Exception e) { 
	        Log.e("log_tag", "Error parsing data "+e.toString());   
	    }
	}
	
	//删除图片
	private delMypiclHandler mdelMypiclHandler = new delMypiclHandler();
    /**
     * Deletes the picture whose id is in picid. Only a reply equal to "success" after newline
     * removal counts as success, and anything else shows the failure toast.
     */
    class delMypiclHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	try {
			 	//发送json参数
			 	JSONObject json = new JSONObject();
			 	//防止连接服务器超时
		        HttpParams httpParameters = new BasicHttpParams();
		        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
		        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
		    	// 生成HttpClient对象并设置参数
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				String sqlurl = "http://app.shop.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/usercenter/o2osh_mypics_del.php?picid="+picid;
				// 生成HttpPost对象
				HttpPost httppost = new HttpPost(sqlurl); 
				httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				httppost.setHeader("json", json.toString());
				// 发送HTTP POST请求
			    //使用execute方法发送HTTP Post请求，并返回HttpResponse对象
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				//读取内容
				if (entity != null) {
					// 获取输入流
					InputStream instream = entity.getContent();
					// 转换字符串
					String result= RestClient.convertStreamToString(instream);
					result=result.replace("\n", "");
					// 检测是否返回success
					if (result.equals("success")) {
						Toast.makeText(getApplicationContext(),   
				        		"图片删除成功！", Toast.LENGTH_SHORT).show();
				        //重新加载当前类型列表
				    	if(pictypeNo.equals("1")) {
				    		pictype_hj.performClick();
				    	}else if (pictypeNo.equals("2")){
				    		pictype_sw.performClick();
				    	}else if (pictypeNo.equals("3")){
				    		pictype_gx.performClick();
				    	}else if (pictypeNo.equals("9")){
				    		pictype_qt.performClick();
				    	}
					} else {
						Toast.makeText(getApplicationContext(),   
				        		"图片删除失败！", Toast.LENGTH_SHORT).show();
					}
				}
	    	 } catch (Exception e) {
	    		e.printStackTrace();
		     } finally{
		    	 progressdialog.dismiss();
		     }
	    } 
	    public void sleep(long delayMillis) {   
	        this.removeMessages(0);   
	        sendMessageDelayed(obtainMessage(0), delayMillis);   
	    }   
	};  
}
