/*
 * Fetches pages of shops from a web service and lists each with logo, name, address, two index
 * texts and a star rating; tapping a row opens ShDetail_Activity with that shop's id. The search
 * button, the first load and onLoadMore all schedule CpListHandler, whose request returns a
 * "datalist" array that getCpList turns into maps in listItem for ListViewAdapter to draw.
 * keyword, startnum and listItem are the state these share. When the app reports no connection at
 * start, only the network message is shown and none of this is wired up.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.IOException;
import java.io.InputStream;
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

public class Rqdplb_Activity extends Activity implements XListView.IXListViewListener{
	
	/**
	 * Used only by onLoadMore, and set only in onCreate's connected branch.
	 */
	private Handler mHandler;
    private XListView mListView;
    ListViewAdapter adapter;
    ArrayList<HashMap<String, String>> listItem;
    HttpPost httppost;
    TextView et_keyword;
    /**
     * One Bundle is reused by every row click; each click overwrites "shop_id" before the Bundle
     * is attached to the Intent.
     */
    Bundle bundle = new Bundle();
    String zxid, zxtype, keyword, img_url;
    Button btn_search;
    EditText et_search;
    
    int TIMEOUT_MILLISEC = 10000;// = 10 seconds
    /**
     * number is the page size sent as limitnum; startnum is the offset sent with the next request,
     * 0 for the first page and raised by 20 after each page is parsed.
     */
    Integer number=20,startnum=0;
    TextView tvTitle;
    
    /**
     * Created while the Activity is constructed on the main thread, so it is bound to the main
     * Looper and its handleMessage runs on the UI thread, where it may touch views directly.
     */
    private CpListHandler mCpListHandler = new CpListHandler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lv1);
        
        tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
        tvTitle.setText("人气店铺列表");
        
        // With no connection only the empty view with the network text is shown; the adapter, list
        // and listeners are never set up, so the back and search buttons do nothing.
        if(O2osh_userApp.isConnectInternet == false){
    		findViewById(android.R.id.empty).setVisibility(View.VISIBLE); 
        	findViewById(R.id.emptyProgress).setVisibility(View.GONE); 
        	findViewById(R.id.loadingText).setVisibility(View.GONE); 
        	findViewById(R.id.connText).setVisibility(View.VISIBLE);
    	}else{
        	Button btnReturn = (Button)findViewById(R.id.topbar_btnReturn);
        	btnReturn.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Rqdplb_Activity.this.finish();
    			}
    		});
        	
        	findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        	listItem = new ArrayList<HashMap<String, String>>();
            // The first page is requested one second later; the list and adapter set up below are
            // ready first, because the message cannot be handled until onCreate returns to the
            // main loop.
            mCpListHandler.sleep(1000);
            
            mListView = (XListView)findViewById(R.id.xListView);
    		adapter = new ListViewAdapter(this,listItem);
    		mListView.setAdapter(adapter);
    		// Only loading more at the bottom is used; onRefresh is empty.
    		mListView.setPullRefreshEnable(false);
    		mListView.setXListViewListener(this);
    		mHandler = new Handler();
    		
    		// A search starts over: the offset goes back to 0, old rows are cleared and the
    		// adapter is told at once, then one fetch with the new keyword follows after a second.
    		btn_search = (Button) findViewById(R.id.btn_search);
    		btn_search.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				et_search = (EditText) findViewById(R.id.et_search);
    		    	keyword = et_search.getText().toString();
    		    	findViewById(R.id.no_result).setVisibility(View.GONE);
    				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    				
    				startnum = 0;
					listItem.clear();
					adapter.notifyDataSetChanged();
					mCpListHandler.sleep(1000);
    			}
    		});
    	}
    }
    
    @Override
	public void onRefresh() {}
    
    @Override
	public void onLoadMore() {
		// After a one-second pause the next page is scheduled almost at once and the list's
		// indicators are stopped; the fetch runs later as a handler message, so the indicators
		// stop before the new rows arrive.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    mCpListHandler.sleep(1);
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, 1000);
	}


    // Called by CpListHandler
	public void getCpList(JSONArray jArray)
	{
			try{
				// Each JSON object becomes one map keyed by the names ListViewAdapter reads; a
				// missing field throws, the loop stops, rows added so far stay in listItem and
				// startnum is not advanced.
				for(int i=0;i<jArray.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject json_data = jArray.getJSONObject(i);
					// An empty logo name falls back to a fixed placeholder image; otherwise the
					// name is appended to the server's logo path.
					if(json_data.getString("shop_small_logo").equals("")){
						img_url = "http://www.shop.example/images/nopic.jpg";
					}else{
						img_url = "http://www.shop.example/pics/corp/" + json_data.getString("shop_small_logo");
					}
					map.put("shop_id", json_data.getString("id"));
					map.put("shop_logo", img_url);
					map.put("shop_name", json_data.getString("shop_name"));
					map.put("shop_addr", json_data.getString("shop_addr"));
					// The index lines are stored already labelled, so the adapter only copies them
					// into the TextViews.
					map.put("tv_rqzs", "人气指数:" + json_data.getString("rq_num"));
					map.put("tv_dpzs", "点评指数:" + json_data.getString("dp_num"));
					// Kept as raw text; ListViewAdapter turns it into the star rating.
					map.put("rb_pf", json_data.getString("dp_pf"));
					listItem.add(map);
				}
				// Advanced by the fixed page size of 20, not by the rows received: 0 before the
				// first page, 20 after it, 40 after the second.
				startnum = startnum + 20;
				// A short page ends paging: 20 rows keep load-more on, 7 rows turn it off.
				if(jArray.length() < number ){
					mListView.setPullLoadEnable(false);	
				}else{
					mListView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			}catch (Exception e) {
				Log.e("log_tag", "Error parsing data "+e.toString());
			}   
	}
	
	
	/**
	 * Handles one list request per message: builds a client with 10-second connect and read
	 * timeouts, sends a POST whose URL carries keyword, startnum and limitnum, checks the "result"
	 * field and passes "datalist" to getCpList.
	 */
	class CpListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try{

			   JSONObject json = new JSONObject();//传给网络的json

			   HttpParams httpParams = new BasicHttpParams();
	           HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC); 
	           HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC); 	       
	           HttpClient httpclient = new DefaultHttpClient(httpParams);
	       
	           // Before the first search keyword is null and the query sends the text null; after
	           // a search the typed text is URL-encoded as UTF-8, so an empty search sends an
	           // empty value.
	           if(keyword != null){
	        	   String sqlurl = "http://api.shop.example/app/user_multi/android/phpWebservice_V2/kkxc/rqdplb.php?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&startnum=" + startnum +"&limitnum=" + number;
	        	   httppost = new HttpPost(sqlurl);
	           }else{
	        	   String sqlurl = "http://api.shop.example/app/user_multi/android/phpWebservice_V2/kkxc/rqdplb.php?keyword=null&startnum=" + startnum +"&limitnum=" + number;
	        	   httppost = new HttpPost(sqlurl);
	           }
	           // The body and the "json" header both carry an empty JSON object; paging and search
	           // values travel only in the URL.
	           try {
	              // Add your data
	              httppost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
	              //设置json头
	              httppost.setHeader("json", json.toString());
	             
	              //Execute HTTP Post Request
	              HttpResponse response = httpclient.execute(httppost);
	              HttpEntity entity = response.getEntity();
					
				  if (entity != null) {
				      InputStream instream = entity.getContent();//获取返回数据流
				      String result= RestClient.convertStreamToString(instream);//获取返回信息 	
					  JSONObject json1=new JSONObject(result);
					  // A negative result shows the no-result panel and hides the loading view; no
					  // rows are added and the load-more state stays as it was.
					  int result1=json1.getInt("result");//result为成功与失败的标识，失败为负整数
					    
					  if(result1<0){
						findViewById(R.id.no_result).setVisibility(View.VISIBLE);
						findViewById(android.R.id.empty).setVisibility(View.GONE); 
					  }else{
						findViewById(R.id.no_result).setVisibility(View.GONE);  
			
					    // The list is read from a second execution of the same POST, whose body
					    // BasicResponseHandler returns as a string, not from the first response
					    // parsed above.
					    ResponseHandler<String> responseHandler = new BasicResponseHandler();
					    String responseBody = httpclient.execute(httppost, responseHandler);
				    
				        // A Simple JSON Response Read
					    JSONObject json2 = new JSONObject(responseBody);//json2为转换后的Json数据
					    JSONArray jArray1= json2.getJSONArray("datalist");//datalist为传输数据的特殊名字

						getCpList(jArray1);
						
						// If reading the second response throws before this line, the outer catch
						// only prints it and the loading view stays visible.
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
		
			}catch(Throwable t){
				// JSON and other failures are printed and otherwise ignored, leaving the views as
				// they were.
				t.printStackTrace();
			}
		}
		/**
		 * Drops any pending fetch before posting a new one, so triggers within the delay collapse
		 * into one request; two quick search taps give a single fetch with the second keyword.
		 */
		public void sleep(long delayMillis){  
	        this.removeMessages(0);  
	        sendMessageDelayed(obtainMessage(0), delayMillis);  
	    }  
	}
	
	
	//adapter customized ListView
    class ListViewAdapter extends BaseAdapter{
        /**
         * data is the same list object as listItem, so rows the activity appends or clears show
         * after notifyDataSetChanged.
         */
        Context context;
        ArrayList<HashMap<String, String>> data;
        ImageLoader imageLoader;
        LayoutInflater inflater;
        public ListViewAdapter(Context context,
                ArrayList<HashMap<String, String>> arraylist){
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
            // Rows are not exposed as items; the click listener reads the map from data itself.
            return null;
        }
 
        @Override
        public long getItemId(int position) {
            return 0;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row view and fills it from the map at position.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.lv1_rqdplb_text, parent, false);
            HashMap<String, String> resultp = new HashMap<String, String>();
            resultp = data.get(position);
            
            TextView shop_name = (TextView) itemView.findViewById(R.id.shop_name);
            TextView shop_addr = (TextView) itemView.findViewById(R.id.shop_addr);
            TextView tv_rqzs = (TextView) itemView.findViewById(R.id.tv_rqzs);
            TextView tv_dpzs = (TextView) itemView.findViewById(R.id.tv_dpzs);
            RatingBar rb_pf = (RatingBar) itemView.findViewById(R.id.rb_pf);
            ImageView shop_logo = (ImageView) itemView.findViewById(R.id.shop_logo);
            
            shop_name.setText(resultp.get("shop_name"));
            shop_addr.setText(resultp.get("shop_addr"));
            tv_rqzs.setText(resultp.get("tv_rqzs"));
            tv_dpzs.setText(resultp.get("tv_dpzs"));
            
            // The rating defaults to 5 stars when the stored text is "null"; any other text is
            // parsed as a float, and text that is not a number throws out of getView.
            float df_pf = 5;
            if(resultp.get("rb_pf").equals(null) || resultp.get("rb_pf").equals("null")){
            	df_pf = 5;
            }else{
            	df_pf = Float.parseFloat(resultp.get("rb_pf"));
            }
            rb_pf.setRating(df_pf);
            
            // Receives the URL built in getCpList, either the logo path or the placeholder.
            imageLoader.DisplayImage(resultp.get("shop_logo") , shop_logo);
            
            // position is captured when the row is built; the shop id is read from data at click
            // time.
            itemView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view){
                    String shop_id = data.get(position).get("shop_id");
                    
                    bundle.putString("shop_id", shop_id);

                    Intent i = new Intent(Rqdplb_Activity.this,ShDetail_Activity.class);
                    i.putExtras(bundle);
                    context.startActivity(i);
                }
            });
            return itemView;
        }
 
    }
}
