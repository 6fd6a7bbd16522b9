/*
 * Loads the logged-in member's list of "yhq" records from a web service, filtered by a status code
 * that four tab views select, and shows them in a paged XListView. Tapping an item opens
 * Usercenter_MyYhqDetail_Activity with its consume_id. A tab click, onCreate and onLoadMore each
 * set yhq_status and startnum and then call mYhqListHandler.sleep, which queues a delayed message.
 * YhqListHandler.handleMessage posts the request and passes the "posts" array to getYhqList.
 * getYhqList downloads one picture per row, appends the rows to the shared listItem and moves
 * startnum on to the next page.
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

public class Usercenter_MyYhqList_Activity extends Activity implements XListView.IXListViewListener{
	/**
	 * Used as both the connection timeout and the socket read timeout in handleMessage.
	 */
	int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
	SimpleAdapter listItemAdapter;
	ArrayList<HashMap<String, Object>> listItem;
	HttpPost httppost;
	private XListView mListView;
	private Handler mHandler;
	TextView tvTitle;
	/**
	 * Page size, sent as limitnum; getYhqList compares each returned count with it to decide
	 * whether another page may exist.
	 */
	Integer number = 20;
	/**
	 * Offset of the next page to request; reset to 0 on every tab switch and advanced by 20 after
	 * each parsed page.
	 */
	Integer startnum = 0;
	TextView sort_wsy, sort_bfsy, sort_ysy, sort_ygq;
	/**
	 * Status code sent as yhq_status: "1", "8", "2" or "3", one per tab.
	 */
	String yhq_status;
	String pictypeNo;
	String img_url;

    /**
     * Shared by all four tabs: clears the current rows, picks the status of the clicked tab,
     * highlights that tab and schedules a fresh first page.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// While offline the list is left as it is and the empty view shows the connection
			// message instead of the loading progress.
			if(!O2osh_userApp.isConnectInternet) {
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				findViewById(R.id.emptyProgress).setVisibility(View.GONE);
				findViewById(R.id.loadingText).setVisibility(View.GONE);
				findViewById(R.id.connText).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.no_result).setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				// Cleared before the new status is set, so the new status's rows are not appended
				// after the old ones.
				listItem.clear();
				listItemAdapter.notifyDataSetChanged();
				switch (v.getId()) {
					case R.id.sort_wsy:
						yhq_status = "1";
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						sort_wsy.setBackgroundResource(R.drawable.selector_checkin_button);
						sort_wsy.setTextColor(0xFFffffff);
						// 0x000000 has alpha 0, so this is a fully transparent colour, which
						// removes the highlight from the tabs not chosen.
						sort_bfsy.setBackgroundColor(0x000000);
						sort_bfsy.setTextColor(0xFF000000);
						sort_ysy.setBackgroundColor(0x000000);
						sort_ysy.setTextColor(0xFF000000);
						sort_ygq.setBackgroundColor(0x000000);
						sort_ygq.setTextColor(0xFF000000);
						startnum = 0;
						// Any request still queued is replaced, so several quick taps lead to one
						// request, about a second after the last tap.
						mYhqListHandler.sleep(1000);
						break;
					case R.id.sort_bfsy:
						yhq_status = "8";
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						sort_bfsy.setBackgroundResource(R.drawable.selector_checkin_button);
						sort_bfsy.setTextColor(0xFFffffff);
						sort_wsy.setBackgroundColor(0x000000);
						sort_wsy.setTextColor(0xFF000000);
						sort_ysy.setBackgroundColor(0x000000);
						sort_ysy.setTextColor(0xFF000000);
						sort_ygq.setBackgroundColor(0x000000);
						sort_ygq.setTextColor(0xFF000000);
						startnum = 0;
						mYhqListHandler.sleep(1000);
						break;
					case R.id.sort_ysy:
						yhq_status = "2";
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						sort_ysy.setBackgroundResource(R.drawable.selector_checkin_button);
						sort_ysy.setTextColor(0xFFffffff);
						sort_wsy.setBackgroundColor(0x000000);
						sort_wsy.setTextColor(0xFF000000);
						sort_bfsy.setBackgroundColor(0x000000);
						sort_bfsy.setTextColor(0xFF000000);
						sort_ygq.setBackgroundColor(0x000000);
						sort_ygq.setTextColor(0xFF000000);
						startnum = 0;
						mYhqListHandler.sleep(1000);
						break;
					case R.id.sort_ygq:
						yhq_status = "3";
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						sort_ygq.setBackgroundResource(R.drawable.selector_checkin_button);
						sort_ygq.setTextColor(0xFFffffff);
						sort_wsy.setBackgroundColor(0x000000);
						sort_wsy.setTextColor(0xFF000000);
						sort_ysy.setBackgroundColor(0x000000);
						sort_ysy.setTextColor(0xFF000000);
						sort_bfsy.setBackgroundColor(0x000000);
						sort_bfsy.setTextColor(0xFF000000);
						startnum = 0;
						mYhqListHandler.sleep(1000);
						break;
				}
			}
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on that thread.
     */
    private YhqListHandler mYhqListHandler = new YhqListHandler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_myyhqlist);

		tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.myyhqlist);
		
		// When offline at creation, none of the tabs, the adapter or the list is set up, and the
		// screen stays on the connection message.
		if(!O2osh_userApp.isConnectInternet) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyProgress).setVisibility(View.GONE);
			findViewById(R.id.loadingText).setVisibility(View.GONE);
			findViewById(R.id.connText).setVisibility(View.VISIBLE);
		} else {
			sort_wsy = (TextView)findViewById(R.id.sort_wsy);
			sort_bfsy = (TextView)findViewById(R.id.sort_bfsy);
			sort_ysy = (TextView)findViewById(R.id.sort_ysy);
			sort_ygq = (TextView)findViewById(R.id.sort_ygq);
	        sort_wsy.setOnClickListener(onClickListener);
	        sort_bfsy.setOnClickListener(onClickListener);
	        sort_ysy.setOnClickListener(onClickListener);
	        sort_ygq.setOnClickListener(onClickListener);
			// The first tab, status "1", is the default selection.
			yhq_status = "1";
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			sort_wsy.setBackgroundResource(R.drawable.selector_checkin_button);
			sort_wsy.setTextColor(0xFFffffff);
			sort_bfsy.setBackgroundColor(0x000000);
			sort_bfsy.setTextColor(0xFF000000);
			sort_ysy.setBackgroundColor(0x000000);
			sort_ysy.setTextColor(0xFF000000);
			sort_ygq.setBackgroundColor(0x000000);
			sort_ygq.setTextColor(0xFF000000);
			mYhqListHandler.sleep(1000);
			
			Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
			btnReturn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

			listItem = new ArrayList<HashMap<String, Object>>();
			// This replaces the message queued a few lines above, so one request runs about a
			// second later, after listItem and the adapter below exist.
			mYhqListHandler.sleep(1000);

			mListView = (XListView) findViewById(R.id.xListView);
			// Binds four map keys to the row views; consume_id is stored in the same map but is
			// only read on item clicks.
			listItemAdapter = new SimpleAdapter(Usercenter_MyYhqList_Activity.this,listItem,R.layout.usercenter_myyhqlist_text,
					new String[] {"yhq_pic","yhq_name","yhq_expire_date","corp_name"},
	                new int[] {R.id.yhq_pic,R.id.yhq_name,R.id.yhq_expire_date,R.id.corp_name}
			);
			
			// A Bitmap value is set on its ImageView here; returning false hands every other value
			// to SimpleAdapter's default text binding.
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

	             public boolean setViewValue(View view, Object data, String textRepresentation) {
	                 if( (view instanceof ImageView) & (data instanceof Bitmap) ) {
	                	 ImageView iv = (ImageView) view;
	                	 Bitmap bm = (Bitmap) data;
	                	 iv.setImageBitmap(bm);
	                 	 return true;
	                  } else {
	                	 return false;
	                  }
	              }
	        });
			
			mListView.setAdapter(listItemAdapter);
			// Only load-more is used; onRefresh does nothing.
			mListView.setPullRefreshEnable(false);
			mListView.setOnItemClickListener(new ListView.OnItemClickListener() {  
	            @SuppressWarnings("unused")
				public void onItemClick(AdapterView<?> a, View v, int location, long id){  
	            	ListView listView = (ListView) a;
	                @SuppressWarnings("unchecked")
					HashMap<String,String> map = (HashMap<String,String>)listView.getItemAtPosition(location);  // 取得 ListView 的指定位置上的對象，您可以取得您所放入的參數
					Bundle bundle = new Bundle();
	                // The value was stored as a String by getYhqList from the record's "id" field.
	                String consume_id = map.get("consume_id");
	                bundle.putString( "consume_id", consume_id );
	                Intent intent = new Intent(Usercenter_MyYhqList_Activity.this, Usercenter_MyYhqDetail_Activity.class);
	                intent.putExtras(bundle);
	                startActivity(intent);
	            } 
	        });
			// Footer load-more events are delivered to onLoadMore.
			mListView.setXListViewListener(Usercenter_MyYhqList_Activity.this);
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
				// Queues the next page with the current status and startnum; the footer is stopped
				// straight away, before that page arrives.
				mYhqListHandler.sleep(1);			
				mListView.stopRefresh();
            	mListView.stopLoadMore();
			}
		}, 1000);
	}
	
	/**
	 * Each array element carries a "post" field whose value is itself JSON text and is parsed a
	 * second time. Any exception is logged and ends the loop. Rows added before the failure remain
	 * in listItem, but startnum does not advance and the adapter is not notified.
	 */
	public void getYhqList(JSONArray jArray)
    {
        try{
	        for(int i=0; i<jArray.length();i++){
	        	HashMap<String,Object> map = new HashMap<String,Object>();
	        	
	            JSONObject post = jArray.getJSONObject(i);
	            String sPost = post.getString("post");
	            
	            JSONObject json = new JSONObject(sPost);
	            
				// An empty picture name falls back to a fixed placeholder image URL; otherwise the
				// image is requested by that name.
				if(json.getString("yhq_pic").equals("")) {
					img_url = "http://www.shop.example/images/nopic.jpg"; 
				} else {
					img_url = "http://www.shop.example/getImage.php?type=1&fname="+json.getString("yhq_pic");
				}
	        	// The picture is fetched synchronously for each row before the row is added.
	        	Bitmap bitmap = GetHttpImage.getHttpBitmap(img_url);   // 將網址轉換成 bitmap
			
	        	map.put("consume_id", json.getString("id"));

				map.put("yhq_pic", bitmap);
	        	map.put("yhq_name", json.getString("name"));
	        	// The expiry date and corp name are stored with a label prefix, ready to show as
	        	// text.
	        	map.put("yhq_expire_date","有效期:"+json.getString("expire_date"));
	            map.put("corp_name","来自:"+json.getString("corp_name"));
	            listItem.add(map);
	        }
	        // Moved on by a literal 20, which matches number. Example: startnum 0 becomes 20, and
	        // the next load asks for startnum=20&limitnum=20.
	        startnum = startnum + 20;
	        // A short page means the end of the data was reached. For example, 13 rows returned
	        // with number 20 hides the load-more footer.
	        if(jArray.length() < number) {
	    		mListView.setPullLoadEnable(false);
	        }else {
	        	mListView.setPullLoadEnable(true);
	        }
			listItemAdapter.notifyDataSetChanged();
	    }catch(Exception e){
	        Log.e("log_tag", "Error parsing data "+e.toString());
	    }
    }
    
    /**
     * Runs one list request each time a message is delivered; sleep is the only place the shown
     * code queues one.
     */
    class YhqListHandler extends Handler {
	  	@Override
	  	public void handleMessage(Message msg) {
	  		try {
						  			
	  			// Empty object, sent as both the request body and the "json" header; the query
	  			// string carries the real parameters.
	  			JSONObject json=new JSONObject();

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				// The member id comes from Login_Activity; status, offset and page size come from
				// this activity's fields at the moment the message runs.
				String sqlurl = "http://api.shop.example/o2o_App/o2osh_user_multi/android/phpWebservice_V2/usercenter/o2osh_myyhq.php?member_id="+Login_Activity.member_id+"&yhq_status="+yhq_status+"&startnum="+startnum+"&limitnum="+number;
		        	
			    httppost = new HttpPost(sqlurl);
			  	try {
			  		httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
			  		httppost.setHeader("json", json.toString());
			  		HttpResponse response=httpclient.execute(httppost);
			  		HttpEntity entity = response.getEntity();

		            InputStream instream = null;
		            if (entity != null) {
		                instream = entity.getContent();
		                // Newlines are stripped before the body is searched for the text "error".
		                String strResponse = RestClient.convertStreamToString(instream).replace("\n", "");			    
		                // the server answers with an "error" text when there is nothing to show
		                if(strResponse.indexOf("error") >= 0) {
		        			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		        			findViewById(android.R.id.empty).setVisibility(View.GONE);
		                }else{
		        			findViewById(R.id.no_result).setVisibility(View.GONE);
		                	ResponseHandler<String> responseHandler = new BasicResponseHandler();
					  		// The same POST is sent a second time. The list is parsed from this
					  		// second response, and BasicResponseHandler throws if its status is
					  		// not 2xx.
					  		String responseBody = httpclient.execute(httppost, responseHandler);
					  		JSONObject jObject = new JSONObject(responseBody);			  		
					  		
					  		// The response must hold a "posts" array; if that key is missing, the
					  		// JSON exception ends up in the outer catch.
					  		JSONArray jArray = jObject.getJSONArray("posts");
					  		getYhqList(jArray);
						  	findViewById(android.R.id.empty).setVisibility(View.GONE);
		                }
						
  			        }
  			    }
		        catch (ClientProtocolException e) {    
		            e.printStackTrace();
		        }
		        catch (IOException e) {
						// An I/O failure, timeouts included, shows the connection message in the
						// empty view.
						findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
						findViewById(R.id.emptyProgress).setVisibility(View.GONE);
						findViewById(R.id.loadingText).setVisibility(View.GONE);
						findViewById(R.id.connText).setVisibility(View.VISIBLE);
		            e.printStackTrace();
		        }
	  		}catch(Throwable t) {
	  			// Any other failure, such as malformed JSON, is only printed, and the views stay
	  			// as they were.
	  			t.printStackTrace();
	  		}
	  	}
	
	  	public void sleep(long delayMillis) {
	  		// Every request uses message code 0, so removing code 0 first leaves at most one
	  		// request queued.
	  		this.removeMessages(0);
	  		sendMessageDelayed(obtainMessage(0), delayMillis);
	  	}
    }
}
