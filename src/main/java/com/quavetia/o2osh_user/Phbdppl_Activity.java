/*
 * Shows the paged comment list for one shop within one ranking, using the intent extras shop_id,
 * shop_name and phb_id. onCreate sets up the list and its adapter over the shared listItem, then
 * schedules a CpListHandler message. handleMessage posts to the web service with the current
 * startnum and page size, and passes the returned datalist array to getCpList. getCpList appends
 * one map per comment and advances startnum. Scrolling to the end calls onLoadMore, which
 * schedules the same message for the next page, and ListViewAdapter renders each map as a row.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class Phbdppl_Activity extends Activity implements XListView.IXListViewListener{
	Button btn_search;
	EditText et_search;
	TextView tvTitle;
	String zxid;
	String zxtype;
	String usernick;
	String keyword;
	String img_url;
	String get_shop_id;
	String get_shop_name;
	String get_phb_id;
	TextView et_keyword;
	/**
	 * Backing rows for the adapter, which keeps this same list object, so rows appended by
	 * getCpList appear after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> listItem;
	ListViewAdapter adapter;
	HttpPost httppost;
	private XListView mListView;
	Bundle bundle=new Bundle();
	/**
	 * Used for both the connection timeout and the socket read timeout, so each phase of a request
	 * waits up to 10 seconds.
	 */
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Page size, sent as limitnum and compared with the returned row count to decide whether more
	 * pages exist.
	 */
	Integer number = 20;
	/**
	 * Offset of the next page; getCpList adds 20 after each parsed page, so requests start at 0,
	 * 20, 40 and so on.
	 */
	Integer startnum = 0;
	private Handler mHandler;
	private CpListHandler mCpListHandler = new CpListHandler();
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
            Bundle bundle = new Bundle();
            
      	    Intent data_intent = getIntent();
			bundle = data_intent.getExtras();	
			get_shop_id= bundle.getString("shop_id");
			get_shop_name = bundle.getString("shop_name");
			get_phb_id = bundle.getString("phb_id");
			setContentView(R.layout.phbdpxq);
				
			setContentView(R.layout.lv8);
			tvTitle = (TextView) this.findViewById(R.id.topbar_tvTitle);
			tvTitle.setText("评论列表");	
			TextView top_title = (TextView) this.findViewById(R.id.top_title);
			top_title.setText(get_shop_name);
			
			// When the app-wide flag reports no connection, only the offline message is shown: no
			// request is scheduled, and the return button and list are never set up.
			if(O2osh_userApp.isConnectInternet==false){
	    		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	            findViewById(R.id.emptyProgress).setVisibility(View.GONE);
	            findViewById(R.id.loadingText).setVisibility(View.GONE);
	            findViewById(R.id.connText).setVisibility(View.VISIBLE);
	    	}else{
	    		
	    		Button btnReturn = (Button) this.findViewById(R.id.topbar_btnReturn);
				btnReturn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Phbdppl_Activity.this.finish();
					}
				});			
	            
	            findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
	            
				listItem = new ArrayList<HashMap<String, String>>();
		        
		        // The first fetch is delayed by one second and handled on the main looper after
		        // onCreate returns, so mListView and adapter below are assigned before getCpList
		        // uses them.
		        mCpListHandler.sleep(1000);
		        
		        mListView = (XListView) findViewById(R.id.xListView);
		        adapter = new ListViewAdapter(this, listItem);
		        mListView.setAdapter(adapter);
		        
		        // Only loading further pages is used, which is why onRefresh is empty.
		        mListView.setPullRefreshEnable(false);
		        mListView.setXListViewListener(this);
		        mHandler = new Handler();
		    	
	    	}
		
	}
		/**
		 * String.valueOf turns a null extra into the text null before encoding, so a missing
		 * shop_id or phb_id is sent as that word instead of throwing.
		 */
		private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		
		@Override
		public void onRefresh() {}
		
		@Override
		public void onLoadMore() {
			// After one second, queues the next page fetch and stops both list indicators at once,
			// before that fetch has finished.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCpListHandler.sleep(1);
					mListView.stopRefresh();
					mListView.stopLoadMore();
				
				}
			}, 1000);
			
		}
		
		/**
		 * Appends one map per JSON comment to listItem, then updates paging state and refreshes
		 * the list.
		 */
		public void getCpList(JSONArray jArray){
	 	    	
	 		    	
	 	    	try{
	 	            for(int i=0;i<jArray.length();i++){	 	            	
	 	            	HashMap<String, String> map = new HashMap<String, String>();
	 	            	JSONObject json_data = jArray.getJSONObject(i);
	 	            	// Every row gets the same placeholder avatar URL.
	 	            	img_url="http://www.shop.example/images/nopic.jpg";
	 	            	map.put("dp_id", json_data.getString("id"));
	 			        map.put("plinfo", json_data.getString("content"));
	 			        // An empty nickname is replaced by the masked mobile: the first three
	 			        // characters, four stars, then everything from index 7. For example,
	 			        // 12345678901 becomes 123****8901. A mobile shorter than 7 characters
	 			        // throws here and ends parsing through the catch below.
	 			        if (json_data.getString("usernick").equals("")){
	 			        	String mobile = json_data.getString("mobile");
	 			        	String rs = mobile.substring(0,mobile.length()-mobile.substring(3).length())+"****"+mobile.substring(7);
	 			        	System.out.println(rs);
	 			        	usernick = rs;
	 			        }else{
	 			        	usernick = json_data.getString("usernick");
	 			        }
	 			        map.put("pluser", usernick);
	 			        map.put("pltime", json_data.getString("input_date"));
	 			        map.put("user_logo", img_url);
	 			        map.put("hftime", json_data.getString("hf_date"));
	 			        map.put("hfinfo", json_data.getString("hfcontent"));
	 			        listItem.add(map);
	 			        
	 	            	
	 	            }
	 	            // Advances by a fixed 20, matching number, however many rows arrived.
	 	            startnum = startnum + 20;
	 	            // A short page marks the end: 12 rows with number 20 turns load-more off,
	 	            // while a full 20 keeps it on.
	 	            if(jArray.length() < number) {
	 	            	mListView.setPullLoadEnable(false);
	 	            } else {
	 	            	mListView.setPullLoadEnable(true);
	 	            }
     	            adapter.notifyDataSetChanged();
	 	    	}catch(Exception e){
	 	    		// A missing key or bad value stops the loop. Rows already added stay in
	 	    		// listItem, but startnum, the load-more state and the list refresh are skipped
	 	    		// for this page.
	 	    		Log.e("log_tag", "Error parsing data "+e.toString());
	 	    	}
	 	    }
		
		/**
		 * Each message with what 0 performs one page request using the current startnum.
		 */
		class CpListHandler extends Handler {
			@Override
		    public void handleMessage(Message msg) {
				          
				try{
				JSONObject json = new JSONObject();				
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
					HttpClient httpclient = new DefaultHttpClient(httpParams);
					// With startnum 0 this asks for rows 0 to 19; shop_id and phb_id are
					// URL-encoded, while the numbers are appended as plain text.
					String sqlurl = "http://app.shop.example/o2o_App/user_multi/android/phpWebservice_V2/kkxc/phbdppl.php?startnum=" + startnum + "&limitnum=" + number + "&shop_id="+ encodeQueryValue(get_shop_id) +"&phb_id=" + encodeQueryValue(get_phb_id);
					httppost = new HttpPost(sqlurl);						
  
					try {
						// The body and the json header both carry an empty JSON object; all
						// parameters travel in the query string.
						httppost.setEntity(new ByteArrayEntity(
							json.toString().getBytes("UTF8")));
							httppost.setHeader("json", json.toString());
					        
					        HttpResponse response = httpclient.execute(httppost);
					          
					     // Get hold of the response entity
					        HttpEntity entity = response.getEntity();
					        // If the response does not enclose an entity, there is nothing to read
					        if (entity != null) {
					        	
					        	InputStream instream = entity.getContent();
					        	//--------1、首先判断是否有数据----判断result值
					        	String result = RestClient.convertStreamToString(instream);
								JSONObject json1=new JSONObject(result);
								int result1 = json1.getInt("result");
								// A negative result code shows the no-results view and hides the
								// loading view.
								if (result1 < 0){
									findViewById(R.id.no_result).setVisibility(View.VISIBLE);
									findViewById(android.R.id.empty).setVisibility(View.GONE);
								}else{
									findViewById(R.id.no_result).setVisibility(View.GONE);	
					                	            
					        	
					            ResponseHandler<String> responseHandler = new BasicResponseHandler();
					            // The same POST is sent a second time, and this second response,
					            // read as a string, supplies the datalist array; the first
					            // response serves only the result check.
					            String responseBody = httpclient.execute(httppost, responseHandler);
					         
					            final JSONObject json2 = new JSONObject(responseBody);
					            JSONArray jArray = json2.getJSONArray("datalist");
					            
					            getCpList(jArray);					            
					            
					            // The loading view is hidden only after the page has been parsed.
					            findViewById(android.R.id.empty).setVisibility(View.GONE);
								}
					        }
					} catch (ClientProtocolException e) {
					    e.printStackTrace();
					} catch (IOException e) {
						// Any I/O failure (offline, a timeout, an unreachable server) ends the loading with the network message.
							
				    		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				            findViewById(R.id.emptyProgress).setVisibility(View.GONE);
				            findViewById(R.id.loadingText).setVisibility(View.GONE);
				            findViewById(R.id.connText).setVisibility(View.VISIBLE);
					    e.printStackTrace();
					}
				} catch (Throwable t) {
					// JSON errors, such as a missing result or datalist key, land here and are
					// only printed, so the loading view stays visible.
					t.printStackTrace();
				}
		          
		          
		      }

		      /**
		       * Drops any pending what-0 message before queuing a new one, so calls made close
		       * together produce a single request.
		       */
		      public void sleep(long delayMillis) {
		          this.removeMessages(0);
		          sendMessageDelayed(obtainMessage(0), delayMillis);
		      }
		  };
		 
		
		/**
		 * Renders each map in data as a comment row with an optional reply section.
		 */
		class ListViewAdapter extends BaseAdapter {
			
			// Declare Variables
			
			Context context;
			
			LayoutInflater inflater;
			
			ArrayList<HashMap<String, String>> data;
			
			ImageLoader imageLoader;
			public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
				this.context = context;
				data = arraylist;
				imageLoader = new ImageLoader(context);
			}
			
			@Override
			public int getCount() {
				return data.size();
			}
			
			@Override
			public Object getItem(int position) {
				// No item object or id is provided; getView reads row data straight from data.
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			/**
			 * A fresh row view is inflated on every call; convertView is not reused.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemView = inflater.inflate(R.layout.pllist_text, parent, false);
				HashMap<String, String> resultp = new HashMap<String, String>();
				resultp = data.get(position);
				
				TextView plinfo = (TextView) itemView.findViewById(R.id.plinfo);
				TextView pltime = (TextView) itemView.findViewById(R.id.pltime);
				TextView pluser = (TextView) itemView.findViewById(R.id.pluser);
				ImageView user_logo = (ImageView) itemView.findViewById(R.id.user_logo);
				TextView hfinfo = (TextView) itemView.findViewById(R.id.hfinfo);
				TextView hftime = (TextView) itemView.findViewById(R.id.hftime);
				// The reply section is hidden when the reply text is empty or its time is the
				// all-zero date string.
				if (resultp.get("hfinfo").equals("") || resultp.get("hftime").equals("0000-00-00 00:00:00"))
					((LinearLayout) itemView.findViewById(R.id.ll_replay)).setVisibility(View.GONE);
				((LinearLayout) itemView.findViewById(R.id.ll_more)).setVisibility(View.GONE);
				plinfo.setText(resultp.get("plinfo"));
				pltime.setText(resultp.get("pltime"));
				pluser.setText(resultp.get("pluser"));
				imageLoader.DisplayImage(resultp.get("user_logo"), user_logo);
				// The reply text is shown after a fixed label prefix.
				hfinfo.setText("榜主回复:"+resultp.get("hfinfo"));
				hftime.setText(resultp.get("hftime"));
				return itemView;
			}
		}
}
